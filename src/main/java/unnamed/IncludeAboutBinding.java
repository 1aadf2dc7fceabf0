/*
 * Binds the about layout, a LinearLayout with a version text, a last-scan text and two button
 * views. inflate builds the tree, optionally attaches it, and delegates to bind. bind resolves
 * each child once and hands the results to the constructor, which only stores them.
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
 * View binding of layout include_about.
 */
public final class IncludeAboutBinding implements ViewBinding {
    public final LinearLayout rootView;
    public final TextView versionText;
    public final TextView lastScanText;
    public final View websiteButton;
    public final View privacyPolicyButton;

    /**
     * Performs no checks, so any null passed in stays null in the matching field.
     */
    public IncludeAboutBinding(LinearLayout rootView, TextView versionText, TextView lastScanText, View websiteButton, View privacyPolicyButton) {
        this.rootView = rootView;
        this.versionText = versionText;
        this.lastScanText = lastScanText;
        this.websiteButton = websiteButton;
        this.privacyPolicyButton = privacyPolicyButton;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static IncludeAboutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Attach is false so the parent only lends layout params; attachToParent true needs a
        // non-null parent for addView.
        View root = inflater.inflate(R.layout.include_about, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static IncludeAboutBinding bind(View view) {
        // The cast throws ClassCastException unless the layout root is a LinearLayout.
        LinearLayout rootView = (LinearLayout) view;
        // findChildViewById searches the root's children and yields null for an absent id; nothing
        // here checks the results, so missing views stay null.
        TextView versionText = ViewBindings.findChildViewById(rootView, R.id.versionText);
        TextView lastScanText = ViewBindings.findChildViewById(rootView, R.id.lastScanText);
        View websiteButton = ViewBindings.findChildViewById(rootView, R.id.websiteButton);
        View privacyPolicyButton = ViewBindings.findChildViewById(rootView, R.id.privacyPolicyButton);
        return new IncludeAboutBinding(rootView, versionText, lastScanText, websiteButton, privacyPolicyButton);
    }
}
