/*
 * Request body for a database sync, serializable both by Gson under the annotated keys and by Java
 * serialization. It has no setters or constructor parameters, so its values are filled through
 * deserialization or reflection.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

public class SyncRequest implements Serializable {
    @SerializedName("AttachmentId")
    private UUID attachmentId;
    @SerializedName("ClearCSNCache")
    private boolean clearCsnCache;
    @SerializedName("DatabaseVersion")
    private long databaseVersion;
    /**
     * Starts as an empty list, so the getter returns a non-null list for a new object unless
     * deserialization overwrites the field.
     */
    @SerializedName("DatabaseVersions")
    private ArrayList<Long> databaseVersions = new ArrayList<>();
    @SerializedName("IsConsecutiveUpdate")
    private boolean consecutiveUpdate;
    @SerializedName("GetFullDatabase")
    private boolean fullDatabase;

    public UUID getAttachmentId() {
        return this.attachmentId;
    }

    public long getDatabaseVersion() {
        return this.databaseVersion;
    }

    /**
     * Returns the live list, so any change a caller makes to it changes this request.
     */
    public ArrayList<Long> getDatabaseVersions() {
        return this.databaseVersions;
    }

    public boolean isClearCsnCache() {
        return this.clearCsnCache;
    }

    public boolean isConsecutiveUpdate() {
        return this.consecutiveUpdate;
    }

    public boolean isFullDatabase() {
        return this.fullDatabase;
    }
}
