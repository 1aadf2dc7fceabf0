/*
 * Shows a fixed list of blocking rules passed in through the fragment arguments, and turns a tap
 * on a rule into navigation to the rule editor with the rule in a bundle. The list travels as a
 * serialized copy, so it must be set through newInstance or withRules before the fragment is
 * shown.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import tr.com.pelvedor.mobilesecurity.R;

/** A tab of the all-rules screen: the rules it is given; a tap opens the rule in the editor. */
public class BlockedRulesFragment extends BaseFragment {

    public static BlockedRulesFragment newInstance(List<BlockingRule> rules) {
        return withRules(new BlockedRulesFragment(), rules);
    }

    /**
     * Generic, so a subclass can reuse it and get its own type back. Copying into an ArrayList
     * gives putSerializable a Serializable list whatever kind of list the caller passed.
     */
    static <T extends BlockedRulesFragment> T withRules(T fragment, List<BlockingRule> rules) {
        Bundle args = new Bundle();
        args.putSerializable("rules", new ArrayList<>(rules));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        // requireArguments throws when withRules was never called on this fragment.
        List<BlockingRule> rules = (List<BlockingRule>) requireArguments().getSerializable("rules");
        list.setAdapter(new CallLogAdapter(rules, null, requireContext(), true, rule -> {
            Bundle bundle = new Bundle();
            // BlockingRule is Serializable, so the editor receives the whole rule under the key
            // "selected_rule".
            bundle.putSerializable("selected_rule", rule);
            navigate(R.id.to_call_blocking, bundle, navOptions());
        }));
        return list;
    }
}
