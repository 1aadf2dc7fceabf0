package unnamed;

/**
 * One detected threat as kept in the settings' JSON threat list.
 */
public class AppThreatItem {
    public String packageName;
    public String name;
    public String threatName;
    public String path;
    public long detectedTime;
    public boolean ignored;

    public AppThreatItem(String packageName, String name, String threatName, String path, long detectedTime) {
        this.packageName = packageName;
        this.name = name;
        this.threatName = threatName;
        this.path = path;
        this.detectedTime = detectedTime;
    }
}
