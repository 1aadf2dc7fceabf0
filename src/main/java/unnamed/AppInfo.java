/*
 * Describes an installed application in one of two shapes: the path constructor serves scanning,
 * the icon constructor serves the audit list. Each shape leaves the other's field null, and
 * trustedInstaller stays false until it is set.
 */
package unnamed;

import android.graphics.drawable.Drawable;

/**
 * An installed application: the scan form carries its APK path, the audit form its icon.
 */
public class AppInfo {
    public String packageName;
    public String label;
    public String path;
    public Drawable icon;
    public boolean trustedInstaller;

    public AppInfo(String packageName, String label, String path) {
        this.packageName = packageName;
        this.label = label;
        this.path = path;
    }

    /**
     * path stays null in this shape, so getPath returns null.
     */
    public AppInfo(String packageName, String label, Drawable icon) {
        this.packageName = packageName;
        this.label = label;
        this.icon = icon;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Returns the label given to either constructor.
     */
    public String getName() {
        return label;
    }

    public String getPath() {
        return path;
    }

    public void setTrustedInstaller(boolean trustedInstaller) {
        this.trustedInstaller = trustedInstaller;
    }
}
