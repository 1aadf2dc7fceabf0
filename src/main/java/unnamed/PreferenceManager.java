/*
 * Gives the intermediate screens getters and setters under their own names. Each one forwards a
 * single call to the ElvaLinSettings singleton, which is fetched anew on every call, so nothing is
 * cached or stored here. Several names map to one setting, so a value written under one name is
 * read back under another.
 */
package unnamed;

import tr.com.pelvedor.mobilesecurity.helpers.ElvaLinSettings;

/**
 * The settings as the intermediate screens name them; each value is the ElvaLinSettings one.
 */
public final class PreferenceManager {
    private static final PreferenceManager instance = new PreferenceManager();

    public static PreferenceManager getInstance() {
        return instance;
    }

    private static ElvaLinSettings settings() {
        return ElvaLinSettings.getInstance();
    }

    public void save() { settings().saveAll(); }

    /**
     * Writes the same first-scan setting as setScanInitialized, so setFirstLaunch(true) makes
     * isScanInitialized return true.
     */
    public void setFirstLaunch(boolean value) { settings().setFirstScan(value); }

    public boolean isResultSeen() { return settings().isLastScanResultShown(); }
    public void setResultSeen(boolean value) { settings().setLastScanResultShown(value); }
    public long getFoundThreats() { return settings().getFoundedThreats(); }
    public long getScannedFiles() { return settings().getObjectsCount(); }
    public int getScanDuration() { return settings().getDuration(); }
    public int getEngineIndex() { return settings().getLastScanType(); }
    public boolean isScanInitialized() { return settings().isFirstScan(); }
    public void setScanInitialized(boolean value) { settings().setFirstScan(value); }
    /**
     * Makes the same call as save, so only saveAll runs.
     */
    public void resetScanCounters() { settings().saveAll(); }

    public boolean isProtectionEnabled() { return settings().isRealTimeProtection(); }
    public void setProtectionEnabled(boolean value) { settings().setRealTimeProtection(value); }

    public boolean isLicensed() { return settings().isLicenseValid(); }
    public void setLicensed(boolean value) { settings().setLicenseKeyActivated(value); }
    /**
     * Returns the same value as getDeviceId, since both read getImei. setDeviceId writes through
     * setHashedImei.
     */
    public String getLicenseId() { return settings().getImei(); }
    public void setLicenseKey(String value) { settings().setLicense(value); }
    /**
     * getExpirationTime and getLicenseExpiry read the same expiry setting, and their setters write
     * it, so either pair can be used.
     */
    public long getExpirationTime() { return settings().getKeyLicenseExpireDate(); }
    public void setExpirationTime(long value) { settings().setKeyLicenseExpireDate(value); }
    public long getLicenseExpiry() { return settings().getKeyLicenseExpireDate(); }
    public void setLicenseExpiry(long value) { settings().setKeyLicenseExpireDate(value); }

    public String getUsername() { return settings().getMailAddress(); }
    public void setUsername(String value) { settings().setMailAddress(value); }
    /**
     * The token lives in the mail-password setting, so setToken replaces the stored mail password
     * and getSessionKey returns it.
     */
    public String getToken() { return settings().getMailPassword(); }
    public void setToken(String value) { settings().setMailPassword(value); }
    /** The signed-in user's session: the token that the sign-in stored. */
    public String getSessionKey() { return getToken(); }
    public String getDeviceId() { return settings().getImei(); }
    public void setDeviceId(String value) { settings().setHashedImei(value); }
}
