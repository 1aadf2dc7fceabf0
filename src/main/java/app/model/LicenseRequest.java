package app.model;

import json.JsonField;

public class LicenseRequest {
    @JsonField("AppType")
    private int appType;
    @JsonField("DeviceUniqueId")
    private String deviceUniqueId;
    @JsonField("LicenseKey")
    private String licenseKey;

    /**
     * The app type is fixed at 5, the same value the update and purchase requests use.
     */
    public LicenseRequest(String licenseKey, String deviceUniqueId) {
        this.licenseKey = licenseKey;
        this.deviceUniqueId = deviceUniqueId;
        this.appType = 5;
    }
}
