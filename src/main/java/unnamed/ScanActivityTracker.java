package unnamed;

/**
 * Whether the scan page is showing a scan of its own.
 */
public class ScanActivityTracker {
    public static volatile boolean active;

    public void setActive(boolean active) {
        ScanActivityTracker.active = active;
    }
}
