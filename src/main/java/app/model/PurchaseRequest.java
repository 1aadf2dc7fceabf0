/*
 * Gson request body for a purchase, serialized under the annotated JSON keys.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class PurchaseRequest {
    @SerializedName("AppType")
    private int appType;
    @SerializedName("DeviceUniqueId")
    private String deviceUniqueId;
    @SerializedName("MobileDeviceType")
    private int mobileDeviceType;
    @SerializedName("PackageName")
    private String packageName;
    @SerializedName("Payload")
    private String payload;
    @SerializedName("Sku")
    private String sku;

    /**
     * All four parameters are strings, so swapped arguments still compile; the order is sku,
     * device id, package name, payload. AppType 5 and MobileDeviceType 1 are fixed, not passed in.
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
