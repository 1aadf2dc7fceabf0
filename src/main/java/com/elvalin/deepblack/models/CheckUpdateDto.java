/*
 * Holds the request body for an update check, mapped to JSON by Gson through the @SerializedName
 * keys. The constructor takes the update channel and language and fills architecture, app type and
 * operating system with fixed codes, which the setters can change before serialization.
 */
package com.elvalin.deepblack.models;

import com.google.gson.annotations.SerializedName;

public class CheckUpdateDto {

    /**
     * Gson uses the annotation values, not the Java field names, as JSON keys, so renaming a field
     * leaves the JSON unchanged but editing an annotation changes it.
     */
    @SerializedName("UpdateChannel")
    private int _updateChannel;
    @SerializedName("Language")
    private String _language;
    @SerializedName("Architecture")
    private int _architecture;
    @SerializedName("AppType")
    private int _appType;
    @SerializedName("OperatingSystem")
    private int _operatingSystem;

    public CheckUpdateDto(int updateChannel, String language) {
        this._updateChannel = updateChannel;
        this._language = language;
        // Every instance starts with these same three codes; only the setters vary them.
        this._architecture = 2;
        this._appType = 5;
        this._operatingSystem = 7;
    }

    public int getAppType() {
        return this._appType;
    }

    public int getArchitecture() {
        return this._architecture;
    }

    public String getLanguage() {
        return this._language;
    }

    public int getOperatingSystem() {
        return this._operatingSystem;
    }

    public int getUpdateChannel() {
        return this._updateChannel;
    }

    public void setAppType(int appType) {
        this._appType = appType;
    }

    public void setArchitecture(int architecture) {
        this._architecture = architecture;
    }

    public void setLanguage(String language) {
        this._language = language;
    }

    public void setOperatingSystem(int operatingSystem) {
        this._operatingSystem = operatingSystem;
    }

    public void setUpdateChannel(int updateChannel) {
        this._updateChannel = updateChannel;
    }
}
