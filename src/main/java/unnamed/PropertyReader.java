/*
 * Static pass-through layer: each getter forwards its arguments unchanged to ConfigValues or
 * NumberDefaults and returns the result. It adds no caching, checks or defaults of its own, so
 * range clamping and fallback behaviour come entirely from the delegate methods.
 */
package unnamed;

public abstract class PropertyReader {

    public static final int getDefaultInt() {
        return NumberDefaults.defaultInt();
    }

    public static final int getIntOrDefault(String key, int def, int min, int max) {
        return ConfigValues.readInt(key, def, min, max);
    }

    public static final long getLongOrDefault(String key, long def, long min, long max) {
        return ConfigValues.readLong(key, def, min, max);
    }

    public static final String getString(String key) {
        return NumberDefaults.readString(key);
    }

    public static final String getStringOrDefault(String key, String def) {
        return ConfigValues.readString(key, def);
    }

    public static final boolean getBooleanOrDefault(String key, boolean def) {
        return ConfigValues.readBoolean(key, def);
    }

    /**
     * type and defaultObj are passed through as-is; this class gives them no meaning.
     */
    public static int getIntWithFallback(String key, int def, int min, int max, int type, Object defaultObj) {
        return ConfigValues.readIntWithFallback(key, def, min, max, type, defaultObj);
    }

    public static long getLongWithFallback(String key, long def, long min, long max, int type, Object defaultObj) {
        return ConfigValues.readLongWithFallback(key, def, min, max, type, defaultObj);
    }
}
