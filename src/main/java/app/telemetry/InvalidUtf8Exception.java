package app.telemetry;

import java.io.IOException;

/**
 * Thrown by Utf8Codec when the bytes are not well-formed UTF-8.
 */
public class InvalidUtf8Exception extends IOException {
    public InvalidUtf8Exception(String message) {
        super(message);
    }

    public static InvalidUtf8Exception create() {
        return new InvalidUtf8Exception("Invalid UTF-8 data.");
    }
}
