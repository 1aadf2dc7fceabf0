/*
 * Opens resources relative to this class on the classpath and logs a warning when one is missing.
 */
package unnamed;

import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class ResourceLoader implements StreamSource {
    public static final Logger logger = Logger.getLogger(ResourceLoader.class.getName());

    @Override
    public InputStream openStream(String path) {
        // A path without a leading slash resolves against this class's package, and one with a
        // leading slash resolves from the classpath root.
        InputStream resourceAsStream = ResourceLoader.class.getResourceAsStream(path);
        if (resourceAsStream == null) {
            logger.log(Level.WARNING, String.format("File %s not found", path));
        }
        // Returns null for a missing resource, so callers must check the result.
        return resourceAsStream;
    }
}
