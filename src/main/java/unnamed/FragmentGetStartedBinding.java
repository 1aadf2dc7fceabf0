/*
 * Inflates or wraps the fragment_get_started layout, whose root must be a RelativeLayout, and
 * keeps its background view, logo and start button. inflate delegates to bind, so a view inflated
 * elsewhere can be wrapped the same way.
 */
package unnamed;

import tr.com.pelvedor.mobilesecurity.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * View binding of layout fragment_get_started.
 */
public final class FragmentGetStartedBinding implements ViewBinding {
    public final RelativeLayout rootView;
    /**
     * Typed only as View, so a view of any class with this id fits.
     */
    public final View background;
    public final ImageView logo;
    public final Button startButton;

    public FragmentGetStartedBinding(RelativeLayout rootView, View background, ImageView logo, Button startButton) {
        this.rootView = rootView;
        this.background = background;
        this.logo = logo;
        this.startButton = startButton;
    }

    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    public static FragmentGetStartedBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_get_started, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // A parent is needed only when attachToParent is true; otherwise it supplies layout
        // parameters alone.
        return bind(root);
    }

    public static FragmentGetStartedBinding bind(View view) {
        RelativeLayout rootView = (RelativeLayout) view;
        // Each lookup returns null for an id the layout lacks, and nothing throws here, so any of
        // the three fields can be null.
        View background = ViewBindings.findChildViewById(rootView, R.id.background);
        ImageView logo = ViewBindings.findChildViewById(rootView, R.id.logo);
        Button startButton = ViewBindings.findChildViewById(rootView, R.id.startButton);
        return new FragmentGetStartedBinding(rootView, background, logo, startButton);
    }
}
