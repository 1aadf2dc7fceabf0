package unnamed;

/**
 * Results of a ProcessMonitor scan: one call per threat, then one at the end.
 */
public interface ThreatListener {
    void onThreatDetected(String threatName, String threatPath, String threatType);

    void onScanFinished(boolean threatDetected);
}
