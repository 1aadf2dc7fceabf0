package unnamed;

/**
 * Taps on an app tile of the audit list: a tap asks to uninstall, a long press opens its settings.
 */
public interface AppClickListener {
    void onUninstallClick(String packageName);

    void onSettingsClick(String packageName);
}
