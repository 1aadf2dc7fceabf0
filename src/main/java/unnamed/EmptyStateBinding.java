/*
 * Wraps the empty_state layout, whose root must itself be the TextView; messageText is the same
 * object as rootView, so text set through either field shows at once.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import tr.com.pelvedor.mobilesecurity.R;

/** The empty-list message (layout empty_state): a single TextView with id empty_message. */
public final class EmptyStateBinding implements ViewBinding {
    public final TextView rootView;
    public final TextView messageText;

    public EmptyStateBinding(TextView rootView) {
        this.rootView = rootView;
        this.messageText = rootView;
    }

    @Override
    public TextView getRoot() {
        return rootView;
    }

    public static EmptyStateBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating against parent gives the root that parent's layout parameters without
        // attaching it. Attachment is a separate addView done only when asked, so attachToParent
        // true needs a non-null parent.
        View root = inflater.inflate(R.layout.empty_state, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Throws ClassCastException if the layout's root is not a TextView.
        return new EmptyStateBinding((TextView) root);
    }
}
