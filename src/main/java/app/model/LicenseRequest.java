/*
 * Gson request body for a license check, written under the JSON keys given in the annotations.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class LicenseRequest {
    @SerializedName("AppType")
    private int appType;
    @SerializedName("DeviceUniqueId")
    private String deviceUniqueId;
    @SerializedName("LicenseKey")
    private String licenseKey;

    public LicenseRequest(String licenseKey, String deviceUniqueId) {
        this.licenseKey = licenseKey;
        this.deviceUniqueId = deviceUniqueId;
        // AppType is fixed at 5 for every request; it is not a parameter.
        this.appType = 5;
    }
}
