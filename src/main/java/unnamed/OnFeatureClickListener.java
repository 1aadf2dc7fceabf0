package unnamed;

/**
 * A tap on a tile of the home screen's feature grid, by its index in the list.
 */
public interface OnFeatureClickListener {
    void onFeatureClick(int typeNumber);
}
