package unnamed;

/**
 * The value type a stored setting is parsed as.
 */
public enum SettingType {
    BOOLEAN, INT, LONG, STRING
}
