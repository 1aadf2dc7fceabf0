package app.telemetry;

/**
 * Told by SettingsObserver when the observed settings change.
 */
public interface SettingsChangeListener {
    void notifyChange();
}
