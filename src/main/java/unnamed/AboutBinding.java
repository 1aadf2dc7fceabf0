/*
 * Binds the about layout: a LinearLayout root holding a toolbar and an included content section.
 * inflate builds the view tree and hands it to bind, which looks up the children by id and wraps
 * them in one object. Callers read toolbar and content through its fields and reach the root with
 * getRoot.
 */
package unnamed;

import tr.com.pelvedor.mobilesecurity.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * View binding of layout about.
 */
public final class AboutBinding implements ViewBinding {
    public final LinearLayout rootView;
    public final Toolbar toolbar;
    public final IncludeAboutBinding content;

    public AboutBinding(LinearLayout rootView, Toolbar toolbar, IncludeAboutBinding content) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.content = content;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static AboutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating against parent with attach false gives the root the parent's layout params
        // without adding it yet.
        View root = inflater.inflate(R.layout.about, parent, false);
        // With attachToParent true the parent must not be null, or addView throws.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static AboutBinding bind(View view) {
        // The layout root must be a LinearLayout; any other root view throws ClassCastException.
        LinearLayout rootView = (LinearLayout) view;
        // ViewBindings.findChildViewById returns null when no child has this id.
        Toolbar toolbar = ViewBindings.findChildViewById(rootView, R.id.toolbar);
        // The included layout is looked up by the include tag's id and wrapped in its own binding.
        IncludeAboutBinding content = IncludeAboutBinding.bind(ViewBindings.findChildViewById(rootView, R.id.content));
        return new AboutBinding(rootView, toolbar, content);
    }
}
