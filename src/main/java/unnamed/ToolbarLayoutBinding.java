/*
 * View binding for the toolbar_layout layout. inflate creates the view tree and bind looks up each
 * required child by ID and stores them in final fields. If any child is missing, bind throws a
 * NullPointerException that names that child's resource. The root view is a ConstraintLayout and
 * fills both rootView and wrapperLayout.
 */
package unnamed;

import tr.com.pelvedor.mobilesecurity.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ToolbarLayoutBinding implements ViewBinding {
    public final ConstraintLayout rootView;
    public final Button actionButton;
    public final ConstraintLayout contentLayout;
    public final TextView primaryText;
    public final TextView secondaryText;
    public final TextView subtitleView;
    public final Toolbar toolbar;
    public final TextView titleView;
    public final ConstraintLayout wrapperLayout;

    /**
     * The arguments come in a different order from the field declarations, so a caller must match
     * this order, not the field list.
     */
    public ToolbarLayoutBinding(ConstraintLayout constraintLayout, TextView textView, TextView textView2, Button button, Toolbar toolbar2, ConstraintLayout constraintLayout2, ConstraintLayout constraintLayout3, TextView textView3, TextView textView4) {
        this.rootView = constraintLayout;
        this.primaryText = textView;
        this.secondaryText = textView2;
        this.actionButton = button;
        this.toolbar = toolbar2;
        this.contentLayout = constraintLayout2;
        this.wrapperLayout = constraintLayout3;
        this.titleView = textView3;
        this.subtitleView = textView4;
    }

    public static ToolbarLayoutBinding bind(View view) {
        // i always holds the ID of the last lookup, so the exception at the end names the exact
        // missing view; for example, when secondaryText is absent, i is R.id.secondaryText.
        int i = R.id.primaryText;
        TextView textView = (TextView) ViewBindings.findChildViewById(view, i);
        if (textView != null) {
            i = R.id.secondaryText;
            TextView textView2 = (TextView) ViewBindings.findChildViewById(view, i);
            if (textView2 != null) {
                i = R.id.actionButton;
                Button button = (Button) ViewBindings.findChildViewById(view, i);
                if (button != null) {
                    i = R.id.toolbar;
                    Toolbar toolbar2 = (Toolbar) ViewBindings.findChildViewById(view, i);
                    if (toolbar2 != null) {
                        i = R.id.contentLayout;
                        ConstraintLayout constraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(view, i);
                        if (constraintLayout != null) {
                            // The view passed in is the root itself; the cast throws
                            // ClassCastException if it is not a ConstraintLayout.
                            ConstraintLayout constraintLayout2 = (ConstraintLayout) view;
                            i = R.id.titleView;
                            TextView textView3 = (TextView) ViewBindings.findChildViewById(view, i);
                            if (textView3 != null) {
                                i = R.id.subtitleView;
                                TextView textView4 = (TextView) ViewBindings.findChildViewById(view, i);
                                if (textView4 != null) {
                                    // The root is passed twice, filling both rootView and
                                    // wrapperLayout.
                                    return new ToolbarLayoutBinding(constraintLayout2, textView, textView2, button, toolbar2, constraintLayout, constraintLayout2, textView3, textView4);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only after a lookup returned null, with i still set to that lookup's ID.
        String resourceName = view.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public static ToolbarLayoutBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Inflating without attaching returns the layout's own root rather than the parent, which
        // is what bind needs; attaching is then done by hand.
        View view = layoutInflater.inflate(R.layout.toolbar_layout, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(view);
        }
        return bind(view);
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
