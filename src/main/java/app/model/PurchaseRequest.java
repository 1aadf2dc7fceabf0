package app.model;

import json.JsonField;

public class PurchaseRequest {
    @JsonField("AppType")
    private int appType;
    @JsonField("DeviceUniqueId")
    private String deviceUniqueId;
    @JsonField("MobileDeviceType")
    private int mobileDeviceType;
    @JsonField("PackageName")
    private String packageName;
    @JsonField("Payload")
    private String payload;
    @JsonField("Sku")
    private String sku;

    /**
     * All four parameters are Strings, so swapping two still compiles. App type and device type
     * are fixed.
     */
    public PurchaseRequest(String sku, String deviceUniqueId, String packageName, String payload) {
        this.sku = sku;
        this.deviceUniqueId = deviceUniqueId;
        this.packageName = packageName;
        this.payload = payload;
        this.appType = 5;
        this.mobileDeviceType = 1;
    }
}
