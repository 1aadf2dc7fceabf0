package unnamed;

/**
 * Told by QuarantineAdapter after each change: how many items are selected, how many are listed.
 */
public interface CountsListener {
    void updateCounts(int selectedItems, int listedItems);
}
