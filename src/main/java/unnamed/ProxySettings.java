package unnamed;

/**
 * Proxy found by ProxyUtils.getSystemProxy: whether one is set, its host and its port as given.
 */
public final class ProxySettings {
    public final boolean enabled;
    public final String host;
    public final String port;

    public ProxySettings(boolean enabled, String host, String port) {
        this.enabled = enabled;
        this.host = host;
        this.port = port;
    }
}
