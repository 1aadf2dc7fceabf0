package unnamed;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-category cache of the audit's app lists (AppListKt). A package change drops it all, so the
 * next query scans the installed apps again.
 */
public final class CachedAppScanner {
    private static final Map<Integer, List<AppInfo>> cache = new ConcurrentHashMap<>();

    /** The cached list itself, or null when the category has not been scanned yet. */
    public static List<AppInfo> getCachedApps(int category) {
        return cache.get(category);
    }

    public static void putCachedApps(int category, List<AppInfo> apps) {
        cache.put(category, apps);
    }

    public static void refresh() {
        cache.clear();
    }
}
