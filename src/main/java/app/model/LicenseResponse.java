/*
 * Gson model of a license reply. Getters expose the expiry, the key, the size quotas, the cloud
 * scan type and the result flags.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class LicenseResponse {
    @SerializedName("ActivateTime")
    private Date activateTime;
    @SerializedName("ExpireTime")
    private Date expireTime;
    @SerializedName("LicenseKey")
    private String licenseKey;
    @SerializedName("LicenseResult")
    private boolean licenseResult;
    /**
     * Stays 0 when the reply omits this key, because Gson runs field initializers for a class with
     * a no-argument constructor and leaves fields alone when their keys are absent.
     */
    @SerializedName("LicenseResponseType")
    private int responseType = 0;
    @SerializedName("HashMb")
    private int hashMb;
    @SerializedName("FileMb")
    private int fileMb;
    @SerializedName("CloudScanType")
    private int cloudScanType;

    public Date getExpireTime() {
        return this.expireTime;
    }

    /**
     * The expiry in seconds since the epoch, 0 when there is none.
     */
    public long getExpireDate() {
        // Integer division truncates the milliseconds, so 90,500 ms gives 90 seconds.
        return expireTime == null ? 0L : expireTime.getTime() / 1000L;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public int getHashMb() {
        return hashMb;
    }

    public int getFileMb() {
        return fileMb;
    }

    public int getCloudScanType() {
        return cloudScanType;
    }

    public int getResponseType() {
        return this.responseType;
    }

    public boolean isLicenseResult() {
        return this.licenseResult;
    }

    /**
     * Lets callers overwrite the parsed result flag after deserialization.
     */
    public void setLicenseResult(boolean licenseResult) {
        this.licenseResult = licenseResult;
    }
}
