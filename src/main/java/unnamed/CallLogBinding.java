/*
 * Binds the call-log screen's toolbar, log list and clear button from an inflated call_log layout,
 * and throws if any of them is missing. It uses the same inflate-then-bind pattern as the
 * call-filter binding.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import tr.com.pelvedor.mobilesecurity.R;

/** Views of the call-log screen (layout call_log). */
public final class CallLogBinding implements ViewBinding {
    public final LinearLayout rootView;
    public final Toolbar toolbar;
    public final RecyclerView callLogList;
    public final Button clearButton;

    public CallLogBinding(View root) {
        // The root must be a LinearLayout, or the cast throws.
        this.rootView = (LinearLayout) root;
        this.toolbar = ViewCompat.requireViewById(root, R.id.toolbar);
        this.callLogList = ViewCompat.requireViewById(root, R.id.callLogList);
        this.clearButton = ViewCompat.requireViewById(root, R.id.clearButton);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * The parent, when given, only supplies layout params. It receives the root only when
     * attachToParent is true, and must then be non-null.
     */
    public static CallLogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.call_log, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static CallLogBinding bind(View root) {
        return new CallLogBinding(root);
    }
}
