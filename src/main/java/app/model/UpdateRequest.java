package app.model;

import json.JsonField;

public class UpdateRequest {
    @JsonField("AppType")
    private int appType;
    @JsonField("Architecture")
    private int architecture;
    @JsonField("Language")
    private String language;
    @JsonField("OperatingSystem")
    private int operatingSystem;
    @JsonField("UpdateChannel")
    private int updateChannel;

    /**
     * Architecture, app type and operating system are fixed here. Only the channel and the
     * language change per request.
     */
    public UpdateRequest(int updateChannel, String language) {
        this.updateChannel = updateChannel;
        this.language = language;
        this.architecture = 2;
        this.appType = 5;
        this.operatingSystem = 7;
    }
}
