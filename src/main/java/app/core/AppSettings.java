/*
 * Keeps the app's persisted settings in memory as one lazily created shared object. The
 * constructor reads every key once from a private SharedPreferences file into typed PrefValue
 * holders. Setters change those holders and flag them dirty only when the value differs, and
 * save() writes the flagged ones back through one editor. Every access goes through the holder's
 * type check, so each field must be read and written with the type it was loaded as. Changes stay
 * in memory until save() runs, and this instance does not see values another object writes to the
 * file after construction.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import tr.com.pelvedor.mobilesecurity.BaseApplication;
import tr.com.pelvedor.mobilesecurity.R;

public class AppSettings {
    /**
     * Application context taken once in the constructor; save() and setUpdateDate() use it again,
     * for the preferences file and for the locale string resource.
     */
    public Context context;

    //Settings Store
    public PrefValue scanFileTypes;
    public PrefValue realTimeProtection;
    public PrefValue cloudScan;
    public PrefValue mobileData;
    public PrefValue notificationStatus;
    public PrefValue imei;
    public PrefValue databaseVersion;
    public PrefValue objectsCount;
    public PrefValue foundedThreats;
    public PrefValue lastScanType;
    public PrefValue autoUpdate;
    public PrefValue threatAction;
    public PrefValue version;
    public PrefValue updateDate;
    public PrefValue firstScan;
    public PrefValue firstUpdate;
    public PrefValue applockerNotified;
    public PrefValue installationFinished;
    public PrefValue realTimeNotified;
    public PrefValue databaseChanged;
    public PrefValue licenseKeyActivated;
    public PrefValue license;
    public PrefValue mailAddress;
    public PrefValue skipSystemAlert;
    public PrefValue licenseExpireDate;
    public PrefValue updateServerAddress;
    public PrefValue cloudServerAddress;

    /**
     * Volatile so that a thread passing the unlocked null check in getInstance() sees a fully
     * constructed object, not a partly written one.
     */
    public static volatile AppSettings instance;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops a thread that waited on the lock from building a second copy.
     */
    public static AppSettings getInstance() {
        if(instance == null)
            synchronized (AppSettings.class) {
                if(instance == null) {
                    instance = new AppSettings();
                }
            }
        return instance;
    }


    /**
     * Public, so constructing directly gives a separate in-memory copy whose changes the shared
     * instance never sees. The application context must already exist, because it is dereferenced
     * on the next line. Every key read here must match the key save() writes, or a saved value
     * comes back as its default.
     */
    public AppSettings() {
        context = BaseApplication.getAppContext();
        SharedPreferences prefs = context.getSharedPreferences("PelvedorAntivirus", Context.MODE_PRIVATE);
        // Absent keys fall back to these defaults: empty strings, zero counters and versions, 1
        // for ScanFileTypes and ThreatAction, 0 for LastScanType, and true only for AutoUpdate,
        // MobileData, NotificationStatus, DatabaseChanged and CloudScan.
        imei = new PrefValue(prefs.getString("IMEI", ""));
        mailAddress = new PrefValue(prefs.getString("MailAddress", ""));
        realTimeProtection = new PrefValue(prefs.getBoolean("RealTimeProtection",false));
        scanFileTypes = new PrefValue(prefs.getInt("ScanFileTypes",1));
        threatAction = new PrefValue(prefs.getInt("ThreatAction",1));
        autoUpdate = new PrefValue(prefs.getBoolean("AutoUpdate",true));
        mobileData = new PrefValue(prefs.getBoolean("MobileData",true));
        objectsCount = new PrefValue(prefs.getLong("ObjectsCount",0));
        foundedThreats = new PrefValue((prefs.getLong("FoundedThreats",0)));
        lastScanType = new PrefValue(prefs.getInt("LastScanType",0));
        databaseVersion = new PrefValue(prefs.getLong("DatabaseVersion",0));
        firstScan = new PrefValue(prefs.getBoolean("FirstScan",false));
        firstUpdate = new PrefValue(prefs.getBoolean("FirstUpdate",false));
        installationFinished = new PrefValue(prefs.getBoolean("InstallationFinished",false));
        notificationStatus = new PrefValue(prefs.getBoolean("NotificationStatus",true));
        applockerNotified = new PrefValue(prefs.getBoolean("ApplockerNotified",false));
        realTimeNotified = new PrefValue(prefs.getBoolean("RealTimeNotified",false));
        databaseChanged = new PrefValue(prefs.getBoolean("DatabaseChanged",true));
        licenseKeyActivated = new PrefValue(prefs.getBoolean("LicenseKeyActivated",false));
        version = new PrefValue(prefs.getString("Version",""));
        license = new PrefValue(prefs.getString("License",""));
        cloudScan = new PrefValue(prefs.getBoolean("CloudScan",true));
        updateDate = new PrefValue(prefs.getString("UpdateDate",""));
        skipSystemAlert = new PrefValue(prefs.getBoolean("SkipSystemAlert",false));
        // The only key not spelled like its field; save() uses the same literal, so both must
        // change together.
        licenseExpireDate = new PrefValue(prefs.getLong("KEY_LICENSE_EXPIRE_DATE",0));
        // Server roots, each ending in "/"; a test or a private install points them elsewhere.
        updateServerAddress = new PrefValue(prefs.getString("UpdateServerAddress","https://update.vendor.example/"));
        cloudServerAddress = new PrefValue(prefs.getString("CloudServerAddress","https://sandbox.vendor.example:35860/"));
    }

    /**
     * This and every other setter changes only the in-memory holder; nothing reaches storage until
     * save() runs, and no locking guards concurrent callers.
     */
    public void setFirstUpdate(boolean firsUpdate) {
        this.firstUpdate.setBoolean(firsUpdate);
    }

    /**
     * Stores a derived value, not the raw identifier: a fixed prefix is prepended and the result
     * hashed with Hashes.md5. When md5 returns an empty string because MD5 is unavailable, the
     * prefixed plain text is stored instead. getImei() returns this stored form, so passing its
     * result back in here would prefix and hash it again.
     */
    public void setImei(String imei) {
        imei = "Acme" + imei;
        String hashedImei = Hashes.md5(imei);
        if(TextAndTimeUtils.isEmpty(hashedImei))
            hashedImei = imei;
        this.imei.setString(hashedImei);
    }

    public void setInstallationFinished(boolean installationFinished) {
        this.installationFinished.setBoolean(installationFinished);
    }

    /**
     * Counters are longs and must stay so, matching the getLong used when they are loaded.
     */
    public void setFoundedThreats(long foundedThreats) {
        this.foundedThreats.setLong(foundedThreats);
    }

    public void setObjectsCount(long objectsCount) {
        this.objectsCount.setLong(objectsCount);
    }

    /**
     * Int-typed like scanFileTypes and threatAction; calling setLong on this holder would throw.
     */
    public void setLastScanType(int lastScanType) {
        this.lastScanType.setInt(lastScanType);
    }

    public void setLicenseExpireDate(long expireDate) {
        this.licenseExpireDate.setLong(expireDate);
    }
    public void setLicense(String license) {
        this.license.setString(license);
    }

    public void setLicenseKeyActivated(boolean licenseKeyActivated) {
        this.licenseKeyActivated.setBoolean(licenseKeyActivated);
    }

    public void setMobileData(boolean mobileData) {
        this.mobileData.setBoolean(mobileData);
    }

    public void setNotificationStatus(boolean notificationStatus) {
        this.notificationStatus.setBoolean(notificationStatus);
    }

    public void setRealTimeProtection(boolean realTimeProtection) {
        this.realTimeProtection.setBoolean(realTimeProtection);
    }

    public void setScanFileTypes(int scanFileTypes) {
        this.scanFileTypes.setInt(scanFileTypes);
    }

    public void setThreatAction(int threatAction) {
        this.threatAction.setInt(threatAction);
    }

    /**
     * Only display text is kept: the timestamp is formatted with the locale taken from the string
     * resources, so the number cannot be recovered and getUpdateDate() returns the formatted text.
     */
    public void setUpdateDate(long updateDate) {
        String formattedDate = TextAndTimeUtils.formatTimestamp(updateDate, context.getString(R.string.locale));
        this.updateDate.setString(formattedDate);
    }

    public void setVersion(String version) {
        this.version.setString(version);
    }

    public void setSkipSystemAlert(boolean skipSystemAlert) {
        this.skipSystemAlert.setBoolean(skipSystemAlert);
    }

    /**
     * Writes every holder whose dirty flag is set into one editor. Untouched holders are skipped,
     * so their stored entry, or its absence, stays as it was. Example: setAutoUpdate(true) while
     * it is already true leaves the flag false, and AutoUpdate is not written.
     */
    public void save() {
        // Uses the same file name and mode as the constructor; any other name would save to a file
        // that is never read back.
        SharedPreferences prefs = context.getSharedPreferences("PelvedorAntivirus", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        this.imei.writeTo(editor, "IMEI");
        this.mailAddress.writeTo(editor, "MailAddress");
        this.realTimeProtection.writeTo(editor, "RealTimeProtection");
        this.scanFileTypes.writeTo(editor, "ScanFileTypes");
        this.threatAction.writeTo(editor, "ThreatAction");
        this.autoUpdate.writeTo(editor, "AutoUpdate");
        this.mobileData.writeTo(editor, "MobileData");
        this.objectsCount.writeTo(editor, "ObjectsCount");
        this.foundedThreats.writeTo(editor, "FoundedThreats");
        this.lastScanType.writeTo(editor, "LastScanType");
        this.databaseVersion.writeTo(editor, "DatabaseVersion");
        this.firstScan.writeTo(editor, "FirstScan");
        this.firstUpdate.writeTo(editor, "FirstUpdate");
        this.installationFinished.writeTo(editor, "InstallationFinished");
        this.notificationStatus.writeTo(editor, "NotificationStatus");
        this.applockerNotified.writeTo(editor, "ApplockerNotified");
        this.databaseChanged.writeTo(editor, "DatabaseChanged");
        this.licenseKeyActivated.writeTo(editor, "LicenseKeyActivated");
        this.version.writeTo(editor, "Version");
        this.realTimeNotified.writeTo(editor, "RealTimeNotified");
        this.license.writeTo(editor, "License");
        this.cloudScan.writeTo(editor, "CloudScan");
        this.updateDate.writeTo(editor, "UpdateDate");
        this.skipSystemAlert.writeTo(editor, "SkipSystemAlert");
        this.licenseExpireDate.writeTo(editor, "KEY_LICENSE_EXPIRE_DATE");
        this.updateServerAddress.writeTo(editor, "UpdateServerAddress");
        this.cloudServerAddress.writeTo(editor, "CloudServerAddress");

        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // returning without reporting a failed write.
        editor.apply();
    }

    /**
     * Like the getters below, this returns the in-memory value, including changes not yet saved.
     */
    public String getUpdateServerAddress() {
        return updateServerAddress.getString();
    }

    public void setUpdateServerAddress(String address) {
        this.updateServerAddress.setString(address);
    }

    public String getCloudServerAddress() {
        return cloudServerAddress.getString();
    }

    public void setCloudServerAddress(String address) {
        this.cloudServerAddress.setString(address);
    }

    public boolean isAutoUpdate() {
        return autoUpdate.getBoolean();
    }

    public long getDatabaseVersion() {
        return databaseVersion.getLong();
    }

    public String getImei() {
        return imei.getString();
    }

    public long getFoundedThreats() {
        return foundedThreats.getLong();
    }

    public long getObjectsCount() {
        return objectsCount.getLong();
    }

    public boolean isMobileData() {
        return mobileData.getBoolean();
    }

    public boolean isNotificationStatus() {
        return notificationStatus.getBoolean();
    }

    public int getScanFileTypes() {
        return scanFileTypes.getInt();
    }

    public int getThreatAction() {
        return threatAction.getInt();
    }

    public String getUpdateDate() {
        return updateDate.getString();
    }

    public String getVersion() {
        return version.getString();
    }

    public boolean isApplockerNotified() {
        return applockerNotified.getBoolean();
    }

    public boolean isCloudScan() {
        return cloudScan.getBoolean();
    }

    public boolean isFirstScan() {
        return firstScan.getBoolean();
    }

    public boolean isFirstUpdate() {
        return firstUpdate.getBoolean();
    }

    public boolean isInstallationFinished() {
        return installationFinished.getBoolean();
    }

    public boolean isLicenseKeyActivated() {
        return licenseKeyActivated.getBoolean();
    }

    public boolean isRealTimeProtection() {
        return realTimeProtection.getBoolean();
    }

    public boolean isSkipSystemAlert() {
        return skipSystemAlert.getBoolean();
    }

    public void setApplockerNotified(boolean applockerNotified) {
        this.applockerNotified.setBoolean(applockerNotified);
    }

    public void setAutoUpdate(boolean autoUpdate) {
        this.autoUpdate.setBoolean(autoUpdate);
    }

    public void setCloudScan(boolean cloudScan) {
        this.cloudScan.setBoolean(cloudScan);
    }

    public void setDatabaseVersion(long databaseVersion) {
        this.databaseVersion.setLong(databaseVersion);
    }

    public void setFirstScan(boolean firsScan) {
        this.firstScan.setBoolean(firsScan);
    }

    /**
     * A tagged value: the type code set by the chosen constructor (0 boolean, 1 int, 2 String, 3
     * long) decides which of the four value fields counts, and every accessor checks it first.
     */
    public class PrefValue {
        public int intValue;
        public String stringValue;
        public boolean boolValue;
        public long longValue;
        public int type;
        /**
         * False after loading, so values read from storage are not written back. A setter sets it
         * only on an actual change, and nothing in this class clears it, so once set the value is
         * included in every later save().
         */
        public boolean dirty;


        public PrefValue(String value) {
            type = 2;
            dirty = false;
            stringValue = value;
        }

        public PrefValue(boolean value) {
            type = 0;
            dirty = false;
            boolValue = value;
        }

        public PrefValue(int value) {
            type = 1;
            dirty = false;
            intValue = value;
        }
        public PrefValue(long value) {
            type = 3;
            dirty = false;
            longValue = value;
        }

        /**
         * Does nothing while the holder is clean; otherwise the type code picks the editor method,
         * and an unrecognised code throws IllegalStateException.
         */
        public void writeTo(SharedPreferences.Editor editor, String key) {
            if(dirty) {
                switch (type) {
                    case 0:
                        editor.putBoolean(key, boolValue);
                        break;
                    case 1:
                        editor.putInt(key, intValue);
                        break;
                    case 3:
                        editor.putLong(key, longValue);
                        break;
                    case 2:
                        editor.putString(key, stringValue);
                        break;
                    default:
                        throw new IllegalStateException();
                }
            }
        }

        /**
         * Each getter throws IllegalStateException on a holder of another type; it never converts
         * the value.
         */
        public boolean getBoolean() {
            if(type != 0)
                throw new IllegalStateException("Value is not a boolean type.");

            return boolValue;
        }

        public int getInt() {
            if(type != 1)
                throw new IllegalStateException("Value is not a int type.");

            return intValue;
        }

        public long getLong() {
            if(type != 3)
                throw new IllegalStateException("Value is not a int type.");

            return longValue;
        }

        public String getString() {
            if(type != 2)
                throw new IllegalStateException("Value is not a string type.");

            return stringValue;
        }

        /**
         * Compares before assigning, so setting the current value again leaves the holder clean
         * and save() skips it.
         */
        public void setInt(int newValue) {
            if(type != 1)
                throw new IllegalStateException("Value is not a int type.");

            if(intValue != newValue) {
                intValue = newValue;
                dirty = true;
            }
        }

        public void setLong(long newValue) {
            if(type != 3)
                throw new IllegalStateException("Value is not a int type.");

            if(longValue != newValue) {
                longValue = newValue;
                dirty = true;
            }
        }

        /**
         * Equality is decided by TextAndTimeUtils.equalsNullable, and the holder is marked dirty
         * only when that reports a difference.
         */
        public void setString(String newValue) {
            if(type != 2)
                throw new IllegalStateException("Value is not a string type.");

            if(!TextAndTimeUtils.equalsNullable(stringValue, newValue)) {
                stringValue = newValue;
                dirty = true;
            }
        }

        public void setBoolean(boolean newValue) {
            if(type != 0)
                throw new IllegalStateException("Value is not a boolean type.");

            if(boolValue != newValue) {
                boolValue = newValue;
                dirty = true;
            }
        }
    }
}
