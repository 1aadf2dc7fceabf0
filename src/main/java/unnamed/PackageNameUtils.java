package unnamed;

/**
 * Package name checks of the running-apps watchdog.
 */
public final class PackageNameUtils {
    /**
     * The platform itself and its own components are never stopped.
     */
    public static boolean isExcludedPackage(String packageName) {
        return packageName == null || packageName.equals("android") || packageName.startsWith("com.android.");
    }

    /**
     * True when the recent name is the package or one of its processes ("package:process").
     */
    public static boolean isPackageMatch(String packageName, String recentName) {
        if (packageName == null || packageName.isEmpty() || recentName == null) return false;
        return recentName.equalsIgnoreCase(packageName) || recentName.startsWith(packageName + ":");
    }
}
