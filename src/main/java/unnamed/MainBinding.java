/*
 * View binding for the main layout. inflate creates the layout; bind finds and binds the toolbar
 * include, then looks up the title text and the toolbar. If any required view is absent, bind
 * throws a NullPointerException naming the resource of the first missing one, checked in that
 * order.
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

public final class MainBinding implements ViewBinding {
    public final CoordinatorLayout rootView;
    
    public final IncludeToolbarBinding toolbarBinding;
    /**
     * Holds the same object as rootView, cast to CoordinatorLayout in bind.
     */
    public final CoordinatorLayout main;
    public final TextView title;
    public final Toolbar toolbar;

    public MainBinding(CoordinatorLayout rootView, IncludeToolbarBinding toolbarBinding,
            CoordinatorLayout main, TextView title, Toolbar toolbar) {
        this.rootView = rootView;
        this.toolbarBinding = toolbarBinding;
        this.main = main;
        this.title = title;
        this.toolbar = toolbar;
    }

    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    public static MainBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The inflater is never allowed to attach; the view is added manually only when
        // attachToParent is true, which requires a non-null parent.
        View root = inflater.inflate(R.layout.mainLayout, parent, false);
         if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static MainBinding bind(View rootView) {
        // Starts as the include's ID and is overwritten with whichever later view is missing, so
        // the exception reports the right resource.
        int toolbarId = R.id.toolbarInclude;
        View toolbarView = ViewBindings.findChildViewById(rootView, toolbarId);
        if (toolbarView != null) {
            IncludeToolbarBinding toolbarBinding = IncludeToolbarBinding.bind(toolbarView);
            // The root must be a CoordinatorLayout, or this cast throws before any later lookup
            // runs.
            CoordinatorLayout main = (CoordinatorLayout) rootView;
            int titleId = R.id.mainTitle;
            TextView title = (TextView) ViewBindings.findChildViewById(rootView, titleId);
            if (title != null) {
                int toolbarMainId = R.id.toolbar;
                Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, toolbarMainId);
                if (toolbar != null) {
                    return new MainBinding((CoordinatorLayout) rootView, toolbarBinding, main, title, toolbar);
                }
                else {
                    // For example, with the include and title present but no toolbar, the reported
                    // name is the toolbar's.
                    toolbarId = toolbarMainId;
                }
            } else {
                // The include was found, so a missing mainTitle is the one reported.
                toolbarId = titleId;
            }
        }
        
        // Reached only when a lookup failed; a complete layout always returns from inside the
        // nested checks.
        String resourceName = rootView.getResources().getResourceName(toolbarId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
