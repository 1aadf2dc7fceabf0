package unnamed;

/**
 * Receives the install-scan result of the app shown by InstalledApplicationScanActivity:
 * 0 not scanned, 1 clean, 2 threat (viewData is the threat name).
 */
public interface InstallationResultListener {
    void onInstallationResult(int resultCode, String viewData);
}
