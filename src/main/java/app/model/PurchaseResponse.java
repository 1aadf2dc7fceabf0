package app.model;

import json.JsonField;

import java.util.Date;

public class PurchaseResponse {
    @JsonField("ExpireTime")
    private Date expireTime;
    @JsonField("Exception")
    private String exception;
    @JsonField("PurchaseResult")
    private boolean purchaseResult;

    /**
     * Returns the stored mutable Date itself, not a copy.
     */
    public Date getExpireTime() {
        return this.expireTime;
    }

    public boolean isPurchaseResult() {
        return this.purchaseResult;
    }

    public void setPurchaseResult(boolean purchaseResult) {
        this.purchaseResult = purchaseResult;
    }
}
