package unnamed;

import java.io.InputStream;

/**
 * Opens a named resource as a stream, or gives null when there is none.
 */
public interface StreamSource {
    InputStream openStream(String path);
}
