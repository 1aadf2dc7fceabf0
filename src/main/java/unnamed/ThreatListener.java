package unnamed;

/**
 * Results of a process threat scan: one call per threat found, then one when the scan ends.
 */
public interface ThreatListener {
    void onThreatDetected(String threatName, String threatPath, String threatType);

    void onScanFinished(boolean threatDetected);
}
