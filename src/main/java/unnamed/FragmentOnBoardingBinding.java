/*
 * Binds the onboarding layout, a FrameLayout holding a content area, a pager and two buttons.
 * inflate builds the tree, optionally attaches it to the parent, and delegates to bind, which
 * resolves each child once and passes the results to the constructor. The constructor only stores
 * the references it is given.
 */
package unnamed;

import tr.com.pelvedor.mobilesecurity.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

/**
 * View binding of layout fragment_on_boarding.
 */
public final class FragmentOnBoardingBinding implements ViewBinding {
    public final FrameLayout rootView;
    public final View contentLayout;
    public final ViewPager viewPager;
    public final Button nextButton;
    public final Button finishButton;

    /**
     * Performs no lookups or checks, so any null passed in stays null in the matching field.
     */
    public FragmentOnBoardingBinding(FrameLayout rootView, View contentLayout, ViewPager viewPager, Button nextButton, Button finishButton) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.viewPager = viewPager;
        this.nextButton = nextButton;
        this.finishButton = finishButton;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static FragmentOnBoardingBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Attach is false so the parent only lends layout params; attachToParent true needs a
        // non-null parent for addView.
        View root = inflater.inflate(R.layout.fragment_on_boarding, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentOnBoardingBinding bind(View view) {
        // The cast fails with ClassCastException unless the layout root is a FrameLayout.
        FrameLayout rootView = (FrameLayout) view;
        // findChildViewById searches the root's children and yields null when no view has the id;
        // none of these results is checked, so missing views stay null.
        View contentLayout = ViewBindings.findChildViewById(rootView, R.id.contentLayout);
        ViewPager viewPager = ViewBindings.findChildViewById(rootView, R.id.viewPager);
        Button nextButton = ViewBindings.findChildViewById(rootView, R.id.nextButton);
        Button finishButton = ViewBindings.findChildViewById(rootView, R.id.finishButton);
        return new FragmentOnBoardingBinding(rootView, contentLayout, viewPager, nextButton, finishButton);
    }
}
