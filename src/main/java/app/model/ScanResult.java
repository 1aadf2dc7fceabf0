/*
 * Gson model of the scan outcome for one file.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

public class ScanResult {
    /**
     * This field is boxed, so it stays null when the reply omits the key, and callers must tell
     * that case apart from false.
     */
    @SerializedName("isInfected")
    public Boolean infected;
    @SerializedName("md5")
    public String md5;
    @SerializedName("id")
    public UUID scanId;
    @SerializedName("scanResult")
    public int scanResult;
    @SerializedName("threatName")
    public String threatName;
}
