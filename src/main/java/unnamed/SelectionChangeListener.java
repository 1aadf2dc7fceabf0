package unnamed;

/**
 * Told by WhitelistAdapter after each change: how many items are selected, how many are listed.
 */
public interface SelectionChangeListener {
    void onSelectionChanged(int selected, int total);
}
