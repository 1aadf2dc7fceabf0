package unnamed;

/** Click on a rule row of CallLogAdapter. */
public interface OnRuleClickListener {
    void onRuleClick(BlockingRule rule);
}
