/*
 * Finds the title and detail TextViews of layout rule_item under its LinearLayout root; inflate
 * may add the row to parent, then bind checks that both views exist.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tr.com.pelvedor.mobilesecurity.R;

/** Binding of a rule row of CallLogAdapter (layout rule_item): ruleTitle and ruleDetail. */
public final class RuleItemBinding implements ViewBinding {
    public final LinearLayout rootView;
    public final TextView ruleDetail;
    public final TextView ruleTitle;

    public RuleItemBinding(LinearLayout rootView, TextView ruleDetail, TextView ruleTitle) {
        this.rootView = rootView;
        this.ruleDetail = ruleDetail;
        this.ruleTitle = ruleTitle;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static RuleItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.rule_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static RuleItemBinding bind(View root) {
        // id always holds the id last searched, so the exception names the view that was missing:
        // with rule_detail found but rule_title absent, the message names rule_title.
        int id = R.id.rule_detail;
        TextView ruleDetail = ViewBindings.findChildViewById(root, id);
        if (ruleDetail != null) {
            id = R.id.rule_title;
            TextView ruleTitle = ViewBindings.findChildViewById(root, id);
            if (ruleTitle != null) {
                // The root must be a LinearLayout, else the cast throws.
                return new RuleItemBinding((LinearLayout) root, ruleDetail, ruleTitle);
            }
        }
        throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
    }
}
