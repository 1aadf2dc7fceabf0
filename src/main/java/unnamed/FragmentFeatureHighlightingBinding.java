/*
 * Inflates or wraps the fragment_feature_highlighting layout and exposes its root LinearLayout and
 * its continue button.
 */
package unnamed;

import tr.com.pelvedor.mobilesecurity.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * View binding of layout fragment_feature_highlighting.
 */
public final class FragmentFeatureHighlightingBinding implements ViewBinding {
    public final LinearLayout rootView;
    public final Button continueButton;

    /**
     * Takes views that are already found; bind is the usual way to get them.
     */
    public FragmentFeatureHighlightingBinding(LinearLayout rootView, Button continueButton) {
        this.rootView = rootView;
        this.continueButton = continueButton;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static FragmentFeatureHighlightingBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_feature_highlighting, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Delegates to bind, so a view inflated elsewhere is wrapped in the same way.
        return bind(root);
    }

    public static FragmentFeatureHighlightingBinding bind(View view) {
        LinearLayout rootView = (LinearLayout) view;
        // findChildViewById searches the root's descendants and returns null when the id is
        // absent. No check follows, so continueButton can be null.
        Button continueButton = ViewBindings.findChildViewById(rootView, R.id.continueButton);
        return new FragmentFeatureHighlightingBinding(rootView, continueButton);
    }
}
