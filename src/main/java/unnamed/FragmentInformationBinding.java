/*
 * Inflates or wraps the fragment_information layout, a LinearLayout root with a toolbar, a
 * language image and a continue button. bind looks up each view through find, which throws a
 * NullPointerException naming the missing resource. Because of that, a binding that is built has
 * no null fields.
 */
package unnamed;

import tr.com.pelvedor.mobilesecurity.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Payment protection information screen (fragment_information).
 */
public final class FragmentInformationBinding implements ViewBinding {
    public final LinearLayout rootView;
    public final Toolbar toolbar;
    public final ImageView languageImage;
    public final Button continueButton;

    public FragmentInformationBinding(LinearLayout rootView, Toolbar toolbar, ImageView languageImage, Button continueButton) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.languageImage = languageImage;
        this.continueButton = continueButton;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static FragmentInformationBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_information, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentInformationBinding bind(View rootView) {
        // Lookups run in this order, so when several views are missing only the first one, the
        // toolbar here, is reported.
        Toolbar toolbar = find(rootView, R.id.toolbar);
        ImageView languageImage = find(rootView, R.id.languageImage);
        Button continueButton = find(rootView, R.id.continueButton);
        // The root cast runs after the lookups; a root that is not a LinearLayout throws
        // ClassCastException here.
        return new FragmentInformationBinding((LinearLayout) rootView, toolbar, languageImage, continueButton);
    }

    /**
     * A required view that is missing throws, naming the resource of that view.
     */
    private static <T extends View> T find(View rootView, int id) {
        // Searches the root's descendants. The generic cast is unchecked, so a view of the wrong
        // class fails only where the caller assigns it.
        T view = ViewBindings.findChildViewById(rootView, id);
        if (view == null) {
            // getResourceName returns the package:type/entry form, so a missing toolbar is
            // reported as the app's package followed by :id/toolbar.
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
        }
        return view;
    }
}
