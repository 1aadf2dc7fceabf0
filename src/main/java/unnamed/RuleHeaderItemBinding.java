/*
 * Wraps a header row whose whole layout is one TextView, so rootView and headerText are the same
 * view; inflate adds it to parent only when asked.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import tr.com.pelvedor.mobilesecurity.R;

/** Binding of a section header row of CallLogAdapter (layout rule_header_item): headerText is its text. */
public final class RuleHeaderItemBinding implements ViewBinding {
    public final TextView rootView;
    public final TextView headerText;

    public RuleHeaderItemBinding(TextView rootView) {
        this.rootView = rootView;
        this.headerText = rootView;
    }

    @Override
    public TextView getRoot() {
        return rootView;
    }

    public static RuleHeaderItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.rule_header_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // The cast needs the layout's root to be a TextView, else it throws ClassCastException.
        return new RuleHeaderItemBinding((TextView) root);
    }
}
