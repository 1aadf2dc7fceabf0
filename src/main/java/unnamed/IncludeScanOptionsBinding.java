/*
 * Binds the scan options layout, a LinearLayout with a mode button and value text and a type
 * button and value text. inflate builds the tree, optionally attaches it, and delegates to bind.
 * bind resolves each child once and passes the results to the constructor, which stores them
 * without checks.
 */
package unnamed;

import tr.com.pelvedor.mobilesecurity.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * View binding of layout include_scan_options.
 */
public final class IncludeScanOptionsBinding implements ViewBinding {
    public final LinearLayout rootView;
    public final View modeButton;
    public final TextView modeValueText;
    public final View typeButton;
    public final TextView typeValueText;

    /**
     * Two parameters are View and two are TextView in alternating order, so the argument order in
     * bind must match to keep each button paired with its value text.
     */
    public IncludeScanOptionsBinding(LinearLayout rootView, View modeButton, TextView modeValueText, View typeButton, TextView typeValueText) {
        this.rootView = rootView;
        this.modeButton = modeButton;
        this.modeValueText = modeValueText;
        this.typeButton = typeButton;
        this.typeValueText = typeValueText;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static IncludeScanOptionsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Attach is false so the parent only lends layout params; attachToParent true needs a
        // non-null parent.
        View root = inflater.inflate(R.layout.include_scan_options, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static IncludeScanOptionsBinding bind(View view) {
        // The cast throws ClassCastException unless the layout root is a LinearLayout.
        LinearLayout rootView = (LinearLayout) view;
        // findChildViewById yields null for an absent id; the results go unchecked into the
        // binding.
        View modeButton = ViewBindings.findChildViewById(rootView, R.id.modeButton);
        TextView modeValueText = ViewBindings.findChildViewById(rootView, R.id.modeValueText);
        View typeButton = ViewBindings.findChildViewById(rootView, R.id.typeButton);
        TextView typeValueText = ViewBindings.findChildViewById(rootView, R.id.typeValueText);
        return new IncludeScanOptionsBinding(rootView, modeButton, modeValueText, typeButton, typeValueText);
    }
}
