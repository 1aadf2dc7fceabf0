/*
 * Looks up every view of the call-filter home screen once, right after inflation, so screen code
 * reaches the toolbar, lists and buttons through final fields. Both inflate and bind end in the
 * constructor, which throws rather than leaving a field null.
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

/** Views of the call-filter home screen (layout call_filter). */
public final class CallFilterBinding implements ViewBinding {
    public final LinearLayout rootView;
    public final Toolbar toolbar;
    public final RecyclerView rulesList;
    public final RecyclerView callLogList;
    public final Button addRuleButton;
    public final Button showAllRulesButton;
    public final Button showAllCallLogsButton;
    public final Button websiteButton;

    public CallFilterBinding(View root) {
        // requireViewById throws when a view is missing, naming no partial binding.
        this.rootView = (LinearLayout) root;
        this.toolbar = ViewCompat.requireViewById(root, R.id.toolbar);
        this.rulesList = ViewCompat.requireViewById(root, R.id.rulesList);
        this.callLogList = ViewCompat.requireViewById(root, R.id.callLogList);
        this.addRuleButton = ViewCompat.requireViewById(root, R.id.addRuleButton);
        this.showAllRulesButton = ViewCompat.requireViewById(root, R.id.showAllRulesButton);
        this.showAllCallLogsButton = ViewCompat.requireViewById(root, R.id.showAllCallLogsButton);
        this.websiteButton = ViewCompat.requireViewById(root, R.id.websiteButton);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static CallFilterBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing the parent while not attaching still lets it supply layout params for the root;
        // the view is added by hand only when asked.
        View root = inflater.inflate(R.layout.call_filter, parent, false);
        if (attachToParent) {
            // parent must be non-null when attachToParent is true, or this throws.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * For a view that is already inflated; runs the same lookups as inflate.
     */
    public static CallFilterBinding bind(View root) {
        return new CallFilterBinding(root);
    }
}
