/*
 * View binding for the content layout. inflate creates the layout, and bind looks up the title
 * text, the included header and the toolbar, wrapping the header in its own binding. If any of
 * these views is absent, bind throws a NullPointerException that names the resource of the first
 * missing one, checked in that order.
 */
package unnamed;

import tr.com.pelvedor.mobilesecurity.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ContentBinding implements ViewBinding {
    public final CoordinatorLayout rootView;
    public final TextView title;    
    public final IncludeHeaderBinding content;
    public final Toolbar toolbar;

    public ContentBinding(
        CoordinatorLayout rootView, 
        TextView title, 
        IncludeHeaderBinding content,
        Toolbar toolbar) {
        this.rootView = rootView;
        this.title = title;
        this.content = content;
        this.toolbar = toolbar;
    }

    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    public static ContentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The inflater is told never to attach the view; it is added by hand only when
        // attachToParent is true, so parent must be non-null in that case.
        View root = inflater.inflate(R.layout.contentLayout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ContentBinding bind(View rootView) {
        int titleId = R.id.contentTitle;
        TextView title = (TextView) ViewBindings.findChildViewById(rootView, titleId);
        if (title != null) {
            int baseId = R.id.headerInclude;
            View baseView = ViewBindings.findChildViewById(rootView, baseId);
            if (baseView != null) {
                // The header include is bound before the toolbar is checked, so a missing toolbar
                // is still reported after a successful header bind.
                IncludeHeaderBinding baseBinding = IncludeHeaderBinding.bind(baseView);
                int toolbarId = R.id.toolbar;
                Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, toolbarId);
                if (toolbar != null) {
                    // The root view must be a CoordinatorLayout, otherwise this cast throws.
                    return new ContentBinding((CoordinatorLayout) rootView, 
                        title, 
                        baseBinding,
                        toolbar);
                }
                // titleId is reused to carry the ID of the missing view; for example, with the
                // title and header found but no toolbar, the error names the toolbar.
                titleId = toolbarId;
            } else {
                titleId = baseId;
            }
        }

        // Throws a NullPointerException rather than returning null, so callers never receive a
        // partly filled binding.
        String resourceName = rootView.getResources().getResourceName(titleId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
