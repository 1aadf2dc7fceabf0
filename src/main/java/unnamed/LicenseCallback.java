package unnamed;

import app.model.LicenseRequest;
import app.model.LicenseResponse;

/**
 * Result of one LicenseChecker run, delivered on the main thread.
 */
public interface LicenseCallback {
    void onLicenseValid(LicenseResponse response);

    /**
     * serverAnswered is true when the server refused the key, false when no answer came.
     */
    void onLicenseInvalid(boolean serverAnswered, LicenseRequest request);
}
