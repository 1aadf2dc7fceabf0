package unnamed;

import java.util.List;

/** The all-rules tab for the rules that do not block. */
public class OtherRulesFragment extends BlockedRulesFragment {

    public static OtherRulesFragment newInstance(List<BlockingRule> rules) {
        return withRules(new OtherRulesFragment(), rules);
    }
}
