/*
 * Gson request body asking about updates for a given update channel and language.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class UpdateRequest {
    @SerializedName("AppType")
    private int appType;
    @SerializedName("Architecture")
    private int architecture;
    @SerializedName("Language")
    private String language;
    @SerializedName("OperatingSystem")
    private int operatingSystem;
    @SerializedName("UpdateChannel")
    private int updateChannel;

    /**
     * Only the channel and the language vary. Architecture 2, AppType 5 and OperatingSystem 7 are
     * set the same on every instance.
     */
    public UpdateRequest(int updateChannel, String language) {
        this.updateChannel = updateChannel;
        this.language = language;
        this.architecture = 2;
        this.appType = 5;
        this.operatingSystem = 7;
    }
}
