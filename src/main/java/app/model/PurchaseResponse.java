/*
 * Gson model of a purchase reply: an expiry time, an exception string and a result flag.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class PurchaseResponse {
    @SerializedName("ExpireTime")
    private Date expireTime;
    @SerializedName("Exception")
    private String exception;
    @SerializedName("PurchaseResult")
    private boolean purchaseResult;

    public Date getExpireTime() {
        return this.expireTime;
    }

    /**
     * The expiry in seconds since the epoch, 0 when there is none.
     */
    public long getExpireDate() {
        // Dividing by 1000 truncates, so 90,500 ms gives 90 seconds.
        return expireTime == null ? 0L : expireTime.getTime() / 1000L;
    }

    public boolean isPurchaseResult() {
        return this.purchaseResult;
    }

    /**
     * Allows callers to override the parsed flag after deserialization.
     */
    public void setPurchaseResult(boolean purchaseResult) {
        this.purchaseResult = purchaseResult;
    }
}
