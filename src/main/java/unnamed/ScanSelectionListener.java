package unnamed;

import tr.com.pelvedor.mobilesecurity.models.CustomScanItem;

/**
 * Told by CustomScanAdapter when the selection changes and when a folder is opened.
 */
public interface ScanSelectionListener {
    void onSelectionChanged(int selectedSize, int unselectedSize);

    void onItemClicked(CustomScanItem item);
}
