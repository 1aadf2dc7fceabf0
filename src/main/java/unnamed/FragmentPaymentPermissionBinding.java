/*
 * Binds the payment permission layout, a LinearLayout with a toolbar, four texts and an action
 * button. inflate builds the view tree, optionally attaches it, and passes it to bind. bind
 * resolves every child through find before casting the root and calling the constructor. Because
 * find throws on any missing view, a binding returned by bind never holds a null child view.
 */
package unnamed;

import tr.com.pelvedor.mobilesecurity.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Payment protection permission screen (fragment_payment_permission).
 */
public final class FragmentPaymentPermissionBinding implements ViewBinding {
    public final LinearLayout rootView;
    public final Toolbar toolbar;
    public final TextView titleText;
    public final TextView subtitleText;
    public final TextView permissionTitleText;
    public final TextView permissionDescriptionText;
    public final Button actionButton;

    /**
     * Copies references without checking them; only the path through bind guarantees they are
     * non-null.
     */
    public FragmentPaymentPermissionBinding(LinearLayout rootView, Toolbar toolbar, TextView titleText, TextView subtitleText, TextView permissionTitleText, TextView permissionDescriptionText, Button actionButton) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.permissionTitleText = permissionTitleText;
        this.permissionDescriptionText = permissionDescriptionText;
        this.actionButton = actionButton;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static FragmentPaymentPermissionBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Attach is false so the parent only supplies layout params; attachToParent true needs a
        // non-null parent for addView.
        View root = inflater.inflate(R.layout.fragment_payment_permission, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentPaymentPermissionBinding bind(View rootView) {
        // Lookups run in this order, so when several views are missing the exception names the
        // first absent one in the sequence, starting with the toolbar.
        Toolbar toolbar = find(rootView, R.id.toolbar);
        TextView titleText = find(rootView, R.id.titleText);
        TextView subtitleText = find(rootView, R.id.subtitleText);
        TextView permissionTitleText = find(rootView, R.id.permissionTitleText);
        TextView permissionDescriptionText = find(rootView, R.id.permissionDescriptionText);
        Button actionButton = find(rootView, R.id.actionButton);
        // The cast runs only after every lookup succeeds; a root that is not a LinearLayout then
        // fails with ClassCastException.
        return new FragmentPaymentPermissionBinding((LinearLayout) rootView, toolbar, titleText, subtitleText, permissionTitleText, permissionDescriptionText, actionButton);
    }

    /**
     * A required view that is missing throws, naming the resource of that view.
     */
    private static <T extends View> T find(View rootView, int id) {
        // The view type is inferred from the variable the caller assigns the result to.
        T view = ViewBindings.findChildViewById(rootView, id);
        if (view == null) {
            // getResourceName returns the full package:type/entry name of the id, so the message
            // tells which view the layout lacks.
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
        }
        return view;
    }
}
