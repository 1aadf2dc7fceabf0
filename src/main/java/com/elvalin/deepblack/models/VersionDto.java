/*
 * Holds version data mapped from JSON by Gson: an attachment id, a single database version, a list
 * of database versions and three flags. It also implements Serializable, and each field type it
 * holds (UUID, ArrayList, Long and primitives) is serializable as well, so the whole object can be
 * written with Java serialization.
 */
package com.elvalin.deepblack.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

import com.google.gson.annotations.SerializedName;

public class VersionDto implements Serializable {

    @SerializedName("AttachmentId")
    private UUID _attachmentId;
    @SerializedName("ClearCSNCache")
    private boolean _clearCSNCache;
    @SerializedName("DatabaseVersion")
    private long _databaseVersion;
    @SerializedName("GetFullDatabase")
    private boolean _getFullDatabase;
    @SerializedName("IsConsecutiveUpdate")
    private boolean _isConsecutiveUpdate;
    /**
     * Starts as an empty list, so a fresh object, or one read from JSON that lacks this key,
     * returns an empty list rather than null from getDatabaseVersions.
     */
    @SerializedName("DatabaseVersions")
    private ArrayList<Long> _databaseVersions = new ArrayList<>();

    public UUID getAttachmentId() {
        return this._attachmentId;
    }

    public long getDatabaseVersion() {
        return this._databaseVersion;
    }

    /**
     * Returns the field itself rather than a copy, so changes made by a caller change this object.
     */
    public ArrayList<Long> getDatabaseVersions() {
        return this._databaseVersions;
    }

    public boolean isClearCSNCache() {
        return this._clearCSNCache;
    }

    public boolean isConsecutiveUpdate() {
        return this._isConsecutiveUpdate;
    }

    public boolean isGetFullDatabase() {
        return this._getFullDatabase;
    }

    public void setAttachmentId(UUID attachmentId) {
        this._attachmentId = attachmentId;
    }

    public void setClearCSNCache(boolean clearCSNCache) {
        this._clearCSNCache = clearCSNCache;
    }

    public void setDatabaseVersion(long databaseVersion) {
        this._databaseVersion = databaseVersion;
    }

    public void setDatabaseVersions(ArrayList<Long> databaseVersions) {
        this._databaseVersions = databaseVersions;
    }

    public void setGetFullDatabase(boolean getFullDatabase) {
        this._getFullDatabase = getFullDatabase;
    }

    /**
     * Gson reads and writes the fields directly, so the uneven accessor names here don't affect
     * the JSON keys.
     */
    public void setIsConsecutiveUpdate(boolean isConsecutiveUpdate) {
        this._isConsecutiveUpdate = isConsecutiveUpdate;
    }
}
