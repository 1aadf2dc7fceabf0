package unnamed;

/**
 * Told by CustomScanAdapter whether the folder it loaded has entries.
 */
public interface FolderListener {
    void onFolderLoaded(boolean hasEntries);
}
