package unnamed;

/**
 * One licence sync for the user page: the device whose licence is asked for and the session key of
 * the signed-in user.
 */
public class SyncRequest {
    private final String deviceId;
    private final String sessionKey;

    public SyncRequest(String deviceId, String sessionKey) {
        this.deviceId = deviceId;
        this.sessionKey = sessionKey;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getSessionKey() {
        return sessionKey;
    }
}
