/*
 * Reads the JVM's standard HTTP proxy system properties and reports them as proxy settings.
 */
package unnamed;

public abstract class ProxyUtils {
    public static ProxySettings getSystemProxy() {
        String host = System.getProperty("http.proxyHost");
        String port = System.getProperty("http.proxyPort");
        // A missing host or port, or either one equal to its placeholder string, counts as no
        // proxy and yields disabled settings that carry the placeholders.
        if (host == null || port == null || host.equals("No Address") || port.equals("No Port")) {
            return new ProxySettings(false, "No Address", "No Port");
        }
        return new ProxySettings(true, host, port);
    }
}
