package unnamed;

import java.io.Serializable;

/**
 * An installed application as the app-details screens pass it around: name, package and, once
 * scanned, its status text.
 */
public class ApplicationItem implements Serializable {
    private final String name;
    private final String packageName;
    private final String status;

    public ApplicationItem(String name, String packageName, String status) {
        this.name = name;
        this.packageName = packageName;
        this.status = status;
    }

    public String getName() { return name; }
    public String getPackageName() { return packageName; }
    public String getStatus() { return status; }

    public boolean hasStatus() {
        return status != null && !status.isEmpty();
    }
}
