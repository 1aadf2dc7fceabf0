package app.model;

import json.JsonField;

import java.util.Date;

public class LicenseResponse {
    @JsonField("ActivateTime")
    private Date activateTime;
    @JsonField("ExpireTime")
    private Date expireTime;
    @JsonField("LicenseKey")
    private String licenseKey;
    @JsonField("LicenseResult")
    private boolean licenseResult;
    /**
     * Starts at 0 when the object is constructed.
     */
    @JsonField("LicenseResponseType")
    private int responseType = 0;

    /**
     * Returns the stored Date itself. Date is mutable, so changing it alters this response.
     */
    public Date getExpireTime() {
        return this.expireTime;
    }

    public int getResponseType() {
        return this.responseType;
    }

    public boolean isLicenseResult() {
        return this.licenseResult;
    }

    /**
     * Lets a caller overwrite the parsed result.
     */
    public void setLicenseResult(boolean licenseResult) {
        this.licenseResult = licenseResult;
    }
}
