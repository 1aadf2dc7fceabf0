package app.model;

import json.JsonField;

import java.util.UUID;

public class ScanResult {
    /**
     * Boxed, so it can hold null as well as true or false.
     */
    @JsonField("isInfected")
    public Boolean infected;
    @JsonField("md5")
    public String md5;
    @JsonField("id")
    public UUID scanId;
    @JsonField("scanResult")
    public int scanResult;
    @JsonField("threatName")
    public String threatName;
}
