/*
 * Keeps the app's settings, license state, threat list and a few free-form lists in one private
 * SharedPreferences file, reached through a lazily created singleton. On construction and on
 * reload, each named key is read, plain or non-string stored values are migrated to encrypted
 * strings, and the result is wrapped in a Setting that holds both the stored form and a typed
 * in-memory copy. Typed setters change only memory and mark the Setting dirty; nothing reaches
 * disk until saveAll or saveSetting runs with the same key used when loading. Threat entries live
 * as JSON inside one Setting and are read, changed and written under listLock, while editor writes
 * are serialized under prefsLock. Selected apps, ignored SSIDs and last usage times bypass Setting
 * objects and are written at once through putEncryptedString and read back through readString.
 */
package tr.com.pelvedor.mobilesecurity.helpers;

import tr.com.pelvedor.mobilesecurity.R;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.crypto.SecretKey;

import tr.com.pelvedor.mobilesecurity.BaseApplication;

import unnamed.AppBadgeHelper;
import unnamed.AppInfo;
import unnamed.AppThreatItem;
import unnamed.CryptoUtils;
import unnamed.HashUtils;
import unnamed.KeyProvider;
import unnamed.PasswordDecoder;
import unnamed.SettingType;
import unnamed.TextUtils2;
import unnamed.ThreatNotificationHelper;

/**
 * Stores the application's settings in SharedPreferences, encrypting the stored values
 * when a secret key is available.
 */
public class ElvaLinSettings {
    /**
     * Singleton instance.
     */
    public static volatile ElvaLinSettings instance;

    /**
     * Static, so it is shared by every instance and thread; recordThreat sets it after emptying
     * the stored threat list for a non-start status and resets it to false when a start status
     * arrives.
     */
    public static boolean listCleared = false;

    /**
     * Returns the singleton instance of ElvaLinSettings, ensuring thread safety.
     * <br><b>Design pattern:</b> Singleton class.<br>
     *
     * @return The singleton instance of ElvaLinSettings.
     */
    public static ElvaLinSettings getInstance() {
        // Double-checked locking: the unlocked test skips synchronization once the instance
        // exists, and the second test inside the lock stops two threads that both saw null from
        // each building one. The volatile field makes the fully constructed object visible to
        // other threads.
        if (instance == null) {
            synchronized (ElvaLinSettings.class) {
                if (instance == null) {
                    instance = new ElvaLinSettings();
                }
            }
        }
        return instance;
    }

    public long getLastScanTime() {
        return lastScanTime.getLong();
    }

    public void setGoogleSubExpireDate(long date) {
        // Changes only the in-memory value; saveAll must run afterwards for the date to survive a
        // reload.
        googleSubExpireDate.setLong(date);
    }

    public long getLastUsageTime(String pkg) {
        try {
            // Usage times are kept under one key per package, written by setLastUsageTime as an
            // encrypted decimal string. A missing key reads as "0", and text that is not a number
            // or any other failure gives 0.
            return Long.parseLong(readString("last_usage_time_" + pkg, "0"));
        } catch (Exception e) {
            return 0L;
        }
    }

    public void setHashedImei(String imei) {
        // The stored identifier is a hash of a fixed prefix joined to the given value; when
        // HashUtils.hash returns empty, the unhashed joined string is kept instead. Only memory
        // changes here, so saveAll must follow for it to persist under "IMEI".
        String salted = "ExampleCo" + imei;
        String hash = HashUtils.hash(salted);
        String toSave = (!TextUtils2.isEmpty(hash)) ? hash : salted;
        this.imei.setString(toSave);
    }

    public long getKeyLicenseExpireDate() {
        return keyLicenseExpireDate.getLong();
    }

    public void setInstallationFinished(boolean value) {
        installationFinished.setBoolean(value);
    }

    public String getLicense() {
        return license.getString();
    }

    public void setFoundedThreats(long value) {
        foundedThreats.setLong(value);
    }

    public String getMailAddress() {
        return mailAddress.getString();
    }

    public void setQuarantinedObjects(long value) {
        quarantinedObjects.setLong(value);
    }

    public boolean isMobileData() {
        return mobileData.getBoolean();
    }

    public void setDuration(int value) {
        duration.setInt(value);
    }

    public boolean isNotificationStatus() {
        return notificationStatus.getBoolean();
    }

    public void setObjectsCount(long value) {
        objectsCount.setLong(value);
    }

    public int getScanFileTypes() {
        return scanFileTypes.getInt();
    }

    public void setLastScanResultShown(boolean value) {
        lastScanResultShown.setBoolean(value);
    }

    public Set<String> getSelectedApps() {
        try {
            // Selected apps are a JSON array under "selectedApps", outside saveAll. A missing key
            // reads as "[]"; JSON null or malformed text both give a new empty set, so callers
            // never receive null. For example, a stored ["a","b"] comes back as a HashSet with two
            // entries.
            String json = readString("selectedApps", "[]");
            Type t = new TypeToken<HashSet<String>>() {
            }.getType();
            Set<String> set = gson.fromJson(json, t);
            return (set != null) ? set : new HashSet<>();
        } catch (Exception e) {
            return new HashSet<>();
        }
    }

    public void setLastScanTime(long value) {
        lastScanTime.setLong(value);
    }

    public int getThreatAction() {
        return threatAction.getInt();
    }

    public boolean isLicenseValid() {
        // Delegates wholly to isLicenseActive, so both methods give the same answer.
        return isLicenseActive();
    }

    public boolean isLicenseActive() {
        // A license counts only when the active source's own flag is set and its expiry, in epoch
        // milliseconds, lies strictly after now. For example, source "KEY" with the key activated
        // and an expiry one millisecond in the past gives false. "NONE", empty text or any other
        // value falls to the default branch and gives false; getString never returns null, so the
        // switch cannot fail on null.
        long now = System.currentTimeMillis();
        switch (getActiveLicenseSource()) {
            case "KEY":
                return isLicenseKeyActivated() && getKeyLicenseExpireDate() > now;
            case "GOOGLE":
                return isGoogleSubActive() && getGoogleSubExpireDate() > now;
            default:
                return false;
        }
    }

    /**
     * Switches the active license source to one that is still valid and saves the settings
     * when it changes.
     */
    public void refreshLicenseSource() {
        long now = System.currentTimeMillis();
        String current = getActiveLicenseSource();
        boolean googleActive = isGoogleSubActive() && getGoogleSubExpireDate() > now;
        boolean keyActive = isLicenseKeyActivated() && getKeyLicenseExpireDate() > now;
        // From no source, GOOGLE is preferred over KEY when both are valid. From a valid current
        // source nothing changes and nothing is saved; from an expired one the other source is
        // taken if valid, else "NONE". For example, current "GOOGLE" with an expired subscription
        // and a key expiring later than now switches to "KEY". When the source is already "NONE"
        // and nothing is valid, setActiveLicenseSource is a no-op but saveAll still runs.
        if (current == null || current.isEmpty() || "NONE".equals(current)) {
            if (googleActive) setActiveLicenseSource("GOOGLE");
            else if (keyActive) setActiveLicenseSource("KEY");
            else setActiveLicenseSource("NONE");
        } else if ("GOOGLE".equals(current)) {
            if (googleActive) return;
            if (keyActive) setActiveLicenseSource("KEY");
            else setActiveLicenseSource("NONE");
        } else if ("KEY".equals(current)) {
            if (keyActive) return;
            if (googleActive) setActiveLicenseSource("GOOGLE");
            else setActiveLicenseSource("NONE");
        } else {
            // An unrecognised stored source is left as it is and nothing is saved.
            return;
        }
        // saveAll writes all dirty settings listed there, not just the source, so other pending
        // in-memory changes are persisted at this point too.
        saveAll();
    }

    public long getLicenseExpireTime() {
        // Returns the expiry of whichever source is active, in the epoch milliseconds stored by
        // the setters, or 0 for "NONE" or an unknown source. The expiry is returned even when that
        // source's activation flag is off.
        switch (getActiveLicenseSource()) {
            case "GOOGLE":
                return getGoogleSubExpireDate();
            case "KEY":
                return getKeyLicenseExpireDate();
            default:
                return 0L;
        }
    }

    public void setLastScanType(int value) {
        lastScanType.setInt(value);
    }

    public void setKeyLicenseExpireDate(long value) {
        keyLicenseExpireDate.setLong(value);
    }

    public String getMailPassword() {
        String stored = mailPassword.getString();
        // A non-empty stored value is passed to PasswordDecoder.decode; a non-empty result
        // replaces the in-memory value, is written at once under "MailP" and returned. If the
        // decoded text equals the stored text, setString leaves the setting clean and saveSetting
        // writes nothing. An exception or empty result returns the stored value as read.
        if (!TextUtils2.isEmpty(stored)) {
            try {
                String decoded = PasswordDecoder.decode(stored);
                if (!TextUtils2.isEmpty(decoded)) {
                    mailPassword.setString(decoded);
                    saveSetting(mailPassword, "MailP");
                    return decoded;
                }
            } catch (Exception ignored) {
            }
        }
        return stored;
    }

    public void setLicense(String value) {
        license.setString(value);
    }

    public boolean isCallFilter() {
        return callFilter.getBoolean();
    }

    public void setLicenseKeyActivated(boolean value) {
        licenseKeyActivated.setBoolean(value);
    }

    public boolean isCloudScan() {
        return cloudScan.getBoolean();
    }

    public void setCloudScan(boolean value) {
        cloudScan.setBoolean(value);
    }

    public void setMailAddress(String value) {
        mailAddress.setString(value);
    }

    public boolean isDatabaseChanged() {
        return databaseChanged.getBoolean();
    }

    public void setMobileData(boolean value) {
        mobileData.setBoolean(value);
    }

    public boolean isFeatureHighlightingShown() {
        return featureHighlightingShown.getBoolean();
    }

    public void setNotificationStatus(boolean value) {
        notificationStatus.setBoolean(value);
    }

    public boolean isFirstScan() {
        return firstScan.getBoolean();
    }

    public void setPaymentProtection(boolean value) {
        paymentProtection.setBoolean(value);
    }

    public boolean isFirstSuggestValue() {
        return isFirstSuggest.getBoolean();
    }

    public void setPaymentProtectionInfoAccepted(boolean value) {
        paymentProtectionInfoAccepted.setBoolean(value);
    }

    public boolean isFirstUpdate() {
        return firstUpdate.getBoolean();
    }

    public void setRealTimeProtection(boolean value) {
        realTimeProtection.setBoolean(value);
    }

    public boolean isRealTimeProtection() {
        return realTimeProtection.getBoolean();
    }

    public boolean isGoogleSubActive() {
        return googleSubActive.getBoolean();
    }

    public void enableIgnoreRootDetection() {
        // Unlike most setters, this one persists at once under the key reload reads, so the flag
        // survives even if saveAll never runs.
        ignoredRootDetection.setBoolean(true);
        saveSetting(ignoredRootDetection, "ignored_root_detection");
    }

    public boolean isInstallationFinished() {
        return installationFinished.getBoolean();
    }

    public void setScanFileTypes(int value) {
        scanFileTypes.setInt(value);
    }

    public boolean isLastScanResultShown() {
        return lastScanResultShown.getBoolean();
    }

    public void setThreatAction(int value) {
        threatAction.setInt(value);
    }

    public boolean isLicenseKeyActivated() {
        return licenseKeyActivated.getBoolean();
    }

    public void setUpdateDate(long timeMillis) {
        // The date is kept as text formatted with the date_time_format string resource, not as a
        // number, and stays in memory until saveAll.
        String formatted = TextUtils2.formatTimestamp(timeMillis, context.getString(R.string.date_time_format));
        updateDate.setString(formatted);
    }

    public boolean isPaymentProtection() {
        return paymentProtection.getBoolean();
    }

    public void setMailPassword(String value) {
        mailPassword.setString(value);
    }

    public boolean isPaymentProtectionInfoAccepted() {
        return paymentProtectionInfoAccepted.getBoolean();
    }

    public void setVersion(String value) {
        version.setString(value);
    }

    public void addIgnoredNetworkSsid(String ssid) {
        // The SSID set is read, changed and written straight back to preferences, not held in any
        // Setting, so saveAll and reload never touch it. Adding an SSID already present leaves the
        // stored set's content the same.
        Set<String> set = getIgnoredNetworkSsids();
        set.add(ssid);
        putEncryptedString("ignored_network_ssid", gson.toJson(set));
    }

    public boolean isSkipSystemAlert() {
        return skipSystemAlert.getBoolean();
    }

    public void setSkipSystemAlert(boolean value) {
        skipSystemAlert.setBoolean(value);
    }

    public void ignoreThreat(String packageName) {
        // Holding listLock makes the read, flag change and write one step against recordThreat and
        // getActiveThreats. Every entry of that package is marked, whatever its threat name;
        // entries stay in the list, and since recordThreat matches only non-ignored entries, a
        // later detection of the same threat adds a fresh entry rather than reviving the ignored
        // one.
        synchronized (listLock) {
            List<AppThreatItem> list = getThreatEntries();
            for (AppThreatItem item : list) {
                if (item.packageName.equals(packageName)) {
                    item.ignored = true;
                }
            }
            saveThreats(list);
        }
        // Runs after the lock is released; getThreatCount takes listLock again and re-reads the
        // saved list. With no active threats left the badge is hidden and the notification
        // cleared, otherwise the notification is shown again.
        if (getThreatCount() == 0) {
            AppBadgeHelper.hide(BaseApplication.getAppContext());
            ThreatNotificationHelper.clear();
        } else {
            ThreatNotificationHelper.show();
        }
        // A local broadcast with this action lets in-process listeners refresh their view of the
        // threat list.
        Intent intent = new Intent("tr.com.pelvedor.mobilesecurity.action.APP_THREAT_LIST_CHANGED");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public boolean isIgnoredRootDetection() {
        return ignoredRootDetection.getBoolean();
    }

    public void setCallFilter(boolean value) {
        callFilter.setBoolean(value);
    }

    public long getDatabaseVersion() {
        return databaseVersion.getLong();
    }

    public boolean isAutoUpdate() {
        return autoUpdate.getBoolean();
    }

    public void setAutoUpdate(boolean value) {
        autoUpdate.setBoolean(value);
    }

    public Set<String> getIgnoredNetworkSsids() {
        try {
            // Returns a new HashSet copy, so callers such as addIgnoredNetworkSsid can change it
            // freely before writing back. A missing key, JSON null or unparsable text all give an
            // empty set.
            String json = readString("ignored_network_ssid", "[]");
            Type t = new TypeToken<HashSet<String>>() {
            }.getType();
            Set<String> set = gson.fromJson(json, t);
            if (set != null) return new HashSet<>(set);
        } catch (Exception ignored) {
        }
        return new HashSet<>();
    }

    public void saveAll() {
        // One editor is built under prefsLock and applied once, so all changed values are queued
        // in a single asynchronous commit. saveTo writes only settings whose dirty flag is set and
        // clears that flag, so unchanged settings are not rewritten. Each key here must match the
        // one reload reads, or a saved value would not be found again.
        synchronized (prefsLock) {
            SharedPreferences.Editor editor = prefs.edit();
            imei.saveTo(editor, "IMEI");
            mailAddress.saveTo(editor, "MailAddress");
            mailPassword.saveTo(editor, "MailP");
            realTimeProtection.saveTo(editor, "RealTimeProtection");
            callFilter.saveTo(editor, "CallFilter");
            paymentProtection.saveTo(editor, "PaymentProtection");
            featureHighlightingShown.saveTo(editor, "FeatureHighlightingShown");
            scanFileTypes.saveTo(editor, "ScanFileTypes");
            threatAction.saveTo(editor, "ThreatAction");
            autoUpdate.saveTo(editor, "AutoUpdate");
            mobileData.saveTo(editor, "MobileData");
            objectsCount.saveTo(editor, "ObjectsCount");
            foundedThreats.saveTo(editor, "FoundedThreats");
            quarantinedObjects.saveTo(editor, "QuarantinedObjects");
            lastScanType.saveTo(editor, "LastScanType");
            databaseVersion.saveTo(editor, "DatabaseVersion");
            firstScan.saveTo(editor, "FirstScan");
            firstUpdate.saveTo(editor, "FirstUpdate");
            installationFinished.saveTo(editor, "InstallationFinished");
            notificationStatus.saveTo(editor, "NotificationStatus");
            applockerNotified.saveTo(editor, "ApplockerNotified");
            databaseChanged.saveTo(editor, "DatabaseChanged");
            licenseKeyActivated.saveTo(editor, "LicenseKeyActivated");
            version.saveTo(editor, "Version");
            realTimeNotified.saveTo(editor, "RealTimeNotified");
            license.saveTo(editor, "License");
            cloudScan.saveTo(editor, "CloudScan");
            updateDate.saveTo(editor, "UpdateDate");
            skipSystemAlert.saveTo(editor, "SkipSystemAlert");
            keyLicenseExpireDate.saveTo(editor, "KEY_LICENSE_EXPIRE_DATE");
            cloudScanType.saveTo(editor, "CloudScanType");
            cloudScanHashMb.saveTo(editor, "CloudScanHashMB");
            cloudScanFileMb.saveTo(editor, "CloudScanFileMB");
            duration.saveTo(editor, "Duration");
            lastScanResultShown.saveTo(editor, "LastScanResultShown");
            lastScanTime.saveTo(editor, "LastScanTime");
            dailyScanCount.saveTo(editor, "DailyScanCount");
            isFirstSuggest.saveTo(editor, "isFirstSuggest");
            ignoredRootDetection.saveTo(editor, "ignored_root_detection");
            threatEntries.saveTo(editor, "ThreatEntries");
            customScanGuideShown.saveTo(editor, "CustomScanGuideShown");
            paymentProtectionInfoAccepted.saveTo(editor, "PaymentProtectionInfoAccepted");
            googleSubActive.saveTo(editor, "google_sub_active");
            googleSubExpireDate.saveTo(editor, "google_sub_expire_date");
            activeLicenseSource.saveTo(editor, "active_license_source");
            showStatusIcons.saveTo(editor, "ShowStatusIcons");
            trial.saveTo(editor, "Trial");
            trialExpiry.saveTo(editor, "TrialExpiry");
            paymentFirstRun.saveTo(editor, "PaymentFirstRun");
            startAtBoot.saveTo(editor, "StartAtBoot");
            vulnerabilityPrevention.saveTo(editor, "VulnerabilityPrevention");
            testVersions.saveTo(editor, "TestVersions");
            stayActiveInBackground.saveTo(editor, "StayActiveInBackground");
            defaultSettings.saveTo(editor, "DefaultSettings");
            foregroundServiceEnabled.saveTo(editor, "ForegroundServiceEnabled");
            editor.apply();
        }
    }

    public final void saveSetting(Setting s, String key) {
        // Persists a single Setting under the given key only if it is dirty; a null Setting is
        // ignored. Used where a change must reach disk without waiting for saveAll.
        if (s == null) return;
        synchronized (prefsLock) {
            SharedPreferences.Editor editor = prefs.edit();
            s.saveTo(editor, key);
            editor.apply();
        }
    }

    public final void saveThreats(List<AppThreatItem> list) {
        // The whole list is serialized to JSON; when that text equals the current one, setString
        // leaves the setting clean and saveSetting then writes nothing.
        threatEntries.setString(gson.toJson(list));
        saveSetting(threatEntries, "ThreatEntries");
    }

    public int getCloudScanFileMb() {
        return cloudScanFileMb.getInt();
    }

    public void setCloudScanFileMb(int value) {
        cloudScanFileMb.setInt(value);
    }

    public String getImei() {
        return imei.getString();
    }

    public int getCloudScanHashMb() {
        return cloudScanHashMb.getInt();
    }

    public int getDuration() {
        return duration.getInt();
    }

    public long getObjectsCount() {
        return objectsCount.getLong();
    }

    public void setCloudScanHashMb(int value) {
        cloudScanHashMb.setInt(value);
    }

    public long getFoundedThreats() {
        return foundedThreats.getLong();
    }

    public long getQuarantinedObjects() {
        return quarantinedObjects.getLong();
    }

    public void setCloudScanType(int value) {
        cloudScanType.setInt(value);
    }

    public void setDatabaseVersion(long value) {
        databaseVersion.setLong(value);
    }

    public void setFirstScan(boolean value) {
        firstScan.setBoolean(value);
    }

    public void setFirstUpdate(boolean value) {
        firstUpdate.setBoolean(value);
    }

    public void setFeatureHighlightingShown(boolean value) {
        featureHighlightingShown.setBoolean(value);
    }

    public void setGoogleSubActive(boolean value) {
        googleSubActive.setBoolean(value);
    }

    public void setFirstSuggest(boolean value) {
        isFirstSuggest.setBoolean(value);
        saveSetting(isFirstSuggest, "isFirstSuggest");
    }

    public int getThreatCount() {
        // Counts only non-ignored entries; each call parses the stored JSON anew under listLock.
        return getActiveThreats().size();
    }

    public boolean isCustomScanGuideShown() {
        return customScanGuideShown.getBoolean();
    }

    public void setCustomScanGuideShown(boolean value) {
        customScanGuideShown.setBoolean(value);
    }

    public long getGoogleSubExpireDate() {
        return googleSubExpireDate.getLong();
    }

    public void removeIgnoredNetworkSsid(String ssid) {
        Set<String> set = getIgnoredNetworkSsids();
        set.remove(ssid);
        putEncryptedString("ignored_network_ssid", gson.toJson(set));
    }

    public void setActiveLicenseSource(String value) {
        activeLicenseSource.setString(value);
    }

    public String getActiveLicenseSource() {
        return activeLicenseSource.getString();
    }

    public void resetIgnoreRootDetection() {
        // The key is removed from disk first; setting the in-memory flag to false marks it dirty,
        // so clearDirty is needed to keep a later saveAll from writing "false" back and the key
        // absent. On the next reload the missing key yields the default false.
        removePref("ignored_root_detection");
        ignoredRootDetection.setBoolean(false);
        ignoredRootDetection.clearDirty();
    }

    public void setSelectedApps(Set<String> set) {
        // A null set is stored as an empty JSON array; the write is immediate and does not go
        // through saveAll.
        if (set == null) set = new HashSet<>();
        putEncryptedString("selectedApps", gson.toJson(set));
    }

    public List<AppThreatItem> getActiveThreats() {
        // The result is a new list holding the non-ignored entries in stored order; the entries
        // are freshly parsed objects, so changing them has no effect on storage by itself.
        synchronized (listLock) {
            List<AppThreatItem> all = getThreatEntries();
            List<AppThreatItem> result = new ArrayList<>();
            for (AppThreatItem item : all) {
                if (!item.ignored) result.add(item);
            }
            return result;
        }
    }

    public final List<AppThreatItem> getThreatEntries() {
        try {
            // The JSON comes from the in-memory threatEntries Setting, not straight from
            // preferences, so it reflects changes not yet saved. Each call builds new objects;
            // JSON null or a parse failure gives an empty mutable list. This method takes no lock;
            // ignoreThreat and recordThreat call it while holding listLock.
            String json = threatEntries.getString();
            Type t = new TypeToken<ArrayList<AppThreatItem>>() {
            }.getType();
            List<AppThreatItem> list = gson.fromJson(json, t);
            return (list != null) ? list : new ArrayList<>();
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public void setLastUsageTime(String pkg, long time) {
        // The time is written as a decimal string, encrypted when a key is present, under the
        // per-package key that getLastUsageTime reads.
        putEncryptedString("last_usage_time_" + pkg, String.valueOf(time));
    }

    public void recordThreat(AppInfo appInfo, int threatType, String virusName, String filePath) {
        synchronized (listLock) {
            // Statuses 0 and 4 start a new detection run; any other status clears the previous list once.
            boolean start = (threatType == 0
                    || threatType == 4);
            List<AppThreatItem> list = getThreatEntries();
            // Example: statuses 0, then 2, then 2. The first keeps the list and resets
            // listCleared, the second empties the list before adding its entry, and the third
            // keeps that entry because listCleared is now true.
            if (!start && !listCleared) {
                list.clear();
                listCleared = true;
            }
            if (start) listCleared = false;

            // A missing AppInfo or package name gives the empty package string; a missing display
            // name falls back to the file name taken from filePath, so "/sdcard/x.apk" gives
            // "x.apk".
            String pkg = (appInfo != null && appInfo.getPackageName() != null)
                    ? appInfo.getPackageName() : "";
            String name = (appInfo != null && appInfo.getName() != null)
                    ? appInfo.getName() : new File(filePath).getName();
            AppThreatItem item = null;
            // An existing entry matches only if it is not ignored and both package and threat name
            // are equal; it then gets the new detection time and path, so repeated detections do
            // not add duplicates. Otherwise a new entry is appended with the current time.
            for (AppThreatItem entry : list) {
                if (!entry.ignored && pkg.equals(entry.packageName)
                        && virusName.equals(entry.threatName)) {
                    item = entry;
                    break;
                }
            }
            if (item == null) {
                list.add(new AppThreatItem(pkg, name, virusName, filePath, System.currentTimeMillis()));
            } else {
                item.detectedTime = System.currentTimeMillis();
                item.path = filePath;
            }
            saveThreats(list);
            // The badge is shown only when the list holds exactly one active entry after saving,
            // that is for the first active entry, whatever ignored entries remain.
            if (getActiveThreats().size() == 1) {
                Context context = BaseApplication.getAppContext();
                AppBadgeHelper.show(context);
            }
        }
        // Shown after each recorded threat, outside listLock.
        ThreatNotificationHelper.show();
    }

    public int getLastScanType() {
        return lastScanType.getInt();
    }

    /**
     * Usage access (GET_USAGE_STATS) is granted to the app.
     */
    public boolean isUsageTrackingAllowed() {
        // AppOpsManager.unsafeCheckOpNoThrow exists from API level 29. Only MODE_ALLOWED counts as
        // granted; MODE_DEFAULT, MODE_IGNORED or a missing service all return false.
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        return appOps != null && appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    public boolean showsStatusIcons() {
        return showStatusIcons.getBoolean();
    }

    public boolean isTrial() {
        return trial.getBoolean();
    }

    public long getTrialExpiry() {
        return trialExpiry.getLong();
    }

    public boolean isPaymentFirstRun() {
        return paymentFirstRun.getBoolean();
    }

    public void setPaymentFirstRun(boolean value) {
        paymentFirstRun.setBoolean(value);
    }

    public boolean isStartAtBoot() {
        return startAtBoot.getBoolean();
    }

    public void setStartAtBoot(boolean value) {
        startAtBoot.setBoolean(value);
    }

    public boolean isVulnerabilityPrevention() {
        return vulnerabilityPrevention.getBoolean();
    }

    public void setVulnerabilityPrevention(boolean value) {
        vulnerabilityPrevention.setBoolean(value);
    }

    public boolean isTestVersionsEnabled() {
        return testVersions.getBoolean();
    }

    public void setTestVersionsEnabled(boolean value) {
        testVersions.setBoolean(value);
    }

    public boolean isStayActiveInBackground() {
        return stayActiveInBackground.getBoolean();
    }

    public void setStayActiveInBackground(boolean value) {
        stayActiveInBackground.setBoolean(value);
    }

    public boolean isDefaultSettings() {
        return defaultSettings.getBoolean();
    }

    public void setDefaultSettings(boolean value) {
        defaultSettings.setBoolean(value);
    }

    public boolean isForegroundServiceEnabled() {
        return foregroundServiceEnabled.getBoolean();
    }

    public void setForegroundServiceEnabled(boolean value) {
        foregroundServiceEnabled.setBoolean(value);
    }

    /**
     * Holds one stored preference in two forms: value, the string written to preferences
     * (encrypted when key is non-null), and a typed copy in the field matching type. Only the
     * typed field for the declared type is meaningful; the accessor of any other type throws
     * IllegalStateException.
     */
    public static final class Setting {
        public final SettingType type;
        public final SecretKey key;
        public String value;
        /**
         * Set only by a setter that actually changes the value, and cleared by saveTo or
         * clearDirty; it decides whether saveTo writes anything.
         */
        public boolean dirty;
        public boolean boolValue;
        public int intValue;
        public long longValue;
        public String stringValue;

        public Setting(String valueFromStore, SettingType type, Object defaultValue, SecretKey key) {
            this.type = type;
            this.key = key;
            // A null stored value becomes empty text, which load then replaces with the default.
            this.value = (valueFromStore != null) ? valueFromStore : "";
            this.dirty = false;
            load(defaultValue);
        }

        public String getString() {
            if (type != SettingType.STRING) {
                throw new IllegalStateException("Value is not a string type.");
            }
            // Never returns null, so callers may compare or switch on the result directly.
            return (stringValue != null) ? stringValue : "";
        }

        public void setString(String newValue) {
            if (type != SettingType.STRING) {
                throw new IllegalStateException("Value is not a string type.");
            }
            String safeNew = (newValue != null) ? newValue : "";
            // Equal text returns early, so dirty stays as it was and no fresh ciphertext is
            // produced; a null argument is stored as empty text.
            if (TextUtils2.areEqual(stringValue, safeNew)) return;
            stringValue = safeNew;
            value = encrypt(safeNew, key);
            dirty = true;
        }

        public boolean getBoolean() {
            if (type != SettingType.BOOLEAN) {
                throw new IllegalStateException("Value is not a boolean type.");
            }
            return boolValue;
        }

        public void setBoolean(boolean newValue) {
            if (type != SettingType.BOOLEAN) {
                throw new IllegalStateException("Value is not a boolean type.");
            }
            if (boolValue == newValue) return;
            boolValue = newValue;
            value = encrypt(String.valueOf(newValue), key);
            dirty = true;
        }

        public int getInt() {
            if (type != SettingType.INT) {
                throw new IllegalStateException("Value is not an int type.");
            }
            return intValue;
        }

        public void setInt(int newValue) {
            if (type != SettingType.INT) {
                throw new IllegalStateException("Value is not an int type.");
            }
            // As with the other setters, an unchanged value returns before encrypting, so only
            // real changes mark the setting for saving.
            if (intValue == newValue) return;
            intValue = newValue;
            value = encrypt(String.valueOf(newValue), key);
            dirty = true;
        }

        public long getLong() {
            if (type != SettingType.LONG) {
                throw new IllegalStateException("Value is not a long type.");
            }
            return longValue;
        }

        public void setLong(long newValue) {
            if (type != SettingType.LONG) {
                throw new IllegalStateException("Value is not a long type.");
            }
            if (longValue == newValue) return;
            longValue = newValue;
            value = encrypt(String.valueOf(newValue), key);
            dirty = true;
        }

        public void saveTo(SharedPreferences.Editor editor, String key) {
            if (!dirty) {
                return;
            }
            String toStore = (value != null) ? value : "";
            // Each type is stored as a string, so booleans and numbers are written as text such as
            // "true" or "10", encrypted when a key is present. The flag is cleared here, before
            // the caller applies the shared editor.
            editor.putString(key, toStore);
            dirty = false;
        }

        public void clearDirty() {
            dirty = false;
        }

        public final void load(Object def) {
            // When decryption yields nothing, the stored text passes through unchanged, so plain
            // values still load. Empty text falls back to the default converted to a string.
            String raw = decrypt(value, key);
            if (TextUtils2.isEmpty(raw)) {
                String strDef = (def != null) ? String.valueOf(def) : "";
                raw = strDef;
            }
            // Parsing follows the declared type. Boolean.parseBoolean never throws and gives false
            // for any text other than "true" in any case; the numeric parsers throw on bad text,
            // and the catch then uses the default if it has the matching boxed type, else 0. For
            // example, INT with stored "abc" and default 1 yields 1, while LONG with an Integer
            // default of 5 yields 0L.
            try {
                switch (type) {
                    case BOOLEAN:
                        boolValue = Boolean.parseBoolean(raw);
                        break;
                    case INT:
                        intValue = Integer.parseInt(raw);
                        break;
                    case LONG:
                        longValue = Long.parseLong(raw);
                        break;
                    case STRING:
                        stringValue = raw;
                        break;
                }
            } catch (Exception ignored) {
                switch (type) {
                    case BOOLEAN:
                        boolValue = (def instanceof Boolean) && ((Boolean) def);
                        break;
                    case INT:
                        intValue = (def instanceof Integer) ? (Integer) def : 0;
                        break;
                    case LONG:
                        longValue = (def instanceof Long) ? (Long) def : 0L;
                        break;
                    case STRING:
                        stringValue = (def != null) ? String.valueOf(def) : "";
                        break;
                }
            }
        }

        public static String decrypt(String value, SecretKey key) {
            // Decryption is tried only with a key and text that Android's Base64 decoder accepts.
            // Plain words made of Base64 letters, such as "true", also pass that test, so it is
            // the empty-result check that lets such text through unchanged; a non-empty decrypted
            // result is returned instead.
            if (value == null) return "";
            if (key != null && isBase64(value)) {
                String decrypted = CryptoUtils.decrypt(value, key);
                if (!TextUtils2.isEmpty(decrypted)) return decrypted;
            }
            return value;
        }

        public static String encrypt(String value, SecretKey key) {
            String safe = (value != null) ? value : "";
            // Without a key the plain text is returned, so settings are stored unencrypted; an
            // empty result from CryptoUtils.encrypt also falls back to the plain text.
            if (key == null) return safe;
            String encrypted = CryptoUtils.encrypt(safe, key);
            return !TextUtils2.isEmpty(encrypted) ? encrypted : safe;
        }

        public static boolean isBase64(String s) {
            // Null and empty strings are rejected before decoding; Base64.decode throws
            // IllegalArgumentException on text it cannot decode, which maps to false.
            if (s == null || s.isEmpty()) return false;
            try {
                Base64.decode(s, Base64.DEFAULT);
                return true;
            } catch (IllegalArgumentException e) {
                return false;
            }
        }
    }

    /**
     * One Gson instance serves all the JSON lists kept here: threat entries, selected apps and
     * ignored SSIDs.
     */
    public final Gson gson = new Gson();
    /**
     * listLock guards the read-change-write of the threat JSON in ignoreThreat, recordThreat and
     * getActiveThreats; prefsLock serializes the editor writes in saveAll, saveSetting,
     * putEncryptedString and removePref.
     */
    public final Object listLock = new Object();
    public final Object prefsLock = new Object();
    public final SharedPreferences prefs;
    public final Context context;
    /**
     * Set by reload; null when KeyProvider is missing or throws, in which case values are read and
     * written as plain text.
     */
    public SecretKey secretKey;
    /**
     * Set by readSetting when a migration write is queued; reload applies its editor only when
     * this is true.
     */
    public boolean dirty = false;
    /**
     * Each field is replaced by a new Setting on every reload, so a reference held elsewhere to an
     * old Setting stops reflecting the current state.
     */
    public Setting imei, mailAddress, mailPassword, realTimeProtection, callFilter, paymentProtection,
            featureHighlightingShown, scanFileTypes, threatAction, autoUpdate, mobileData,
            objectsCount, foundedThreats, quarantinedObjects, lastScanType, databaseVersion, firstScan,
            firstUpdate, installationFinished, notificationStatus, applockerNotified,
            realTimeNotified, databaseChanged, licenseKeyActivated, version, license, cloudScan, updateDate,
            skipSystemAlert, keyLicenseExpireDate, cloudScanType, cloudScanHashMb, cloudScanFileMb, duration, lastScanResultShown,
            lastScanTime, dailyScanCount, isFirstSuggest, ignoredRootDetection, threatEntries,
            customScanGuideShown, paymentProtectionInfoAccepted, googleSubActive, googleSubExpireDate,
            activeLicenseSource, showStatusIcons, trial, trialExpiry, paymentFirstRun, startAtBoot,
            vulnerabilityPrevention, testVersions, stayActiveInBackground, defaultSettings,
            foregroundServiceEnabled;

    /**
     * Loads every setting from SharedPreferences, migrating stored values that are not
     * encrypted strings yet.
     */
    public ElvaLinSettings() {
        // Requires BaseApplication.getAppContext() to return a context before the first
        // getInstance call; the preferences file is opened private to the app.
        context = BaseApplication.getAppContext();
        prefs = context.getSharedPreferences("ElvaLinAntivirus", Context.MODE_PRIVATE);
        reload();
    }

    /**
     * Reads every setting again from SharedPreferences, dropping unsaved changes.
     */
    public void reload() {
        try {
            // The key must be fetched before any readSetting call, because readSetting and
            // encryptValue choose between plain and encrypted forms by whether secretKey is null.
            KeyProvider kp = KeyProvider.getInstance(context);
            secretKey = (kp != null) ? kp.getSecretKey() : null;
        } catch (Exception e) {
            secretKey = null;
        }
        // One editor collects the migration writes from every readSetting call and is applied once
        // at the end, if any was queued.
        SharedPreferences.Editor editor = prefs.edit();

        // Each setting is read with a string default and built with a typed default; the two must
        // agree, since readSetting's default is used when the key is missing and the constructor's
        // when the stored text decodes to empty or fails to parse.
        imei = new Setting(readSetting(prefs, editor, "IMEI", "", SettingType.STRING),
                SettingType.STRING, "", secretKey);
        mailAddress = new Setting(readSetting(prefs, editor, "MailAddress", "", SettingType.STRING),
                SettingType.STRING, "", secretKey);
        mailPassword = new Setting(readSetting(prefs, editor, "MailP", "", SettingType.STRING),
                SettingType.STRING, "", secretKey);
        realTimeProtection = new Setting(readSetting(prefs, editor, "RealTimeProtection", String.valueOf(false), SettingType.BOOLEAN),
                SettingType.BOOLEAN, false, secretKey);
        callFilter = new Setting(readSetting(prefs, editor, "CallFilter", String.valueOf(false), SettingType.BOOLEAN),
                SettingType.BOOLEAN, false, secretKey);
        paymentProtection = new Setting(readSetting(prefs, editor, "PaymentProtection", String.valueOf(false), SettingType.BOOLEAN),
                SettingType.BOOLEAN, false, secretKey);
        featureHighlightingShown = new Setting(readSetting(prefs, editor, "FeatureHighlightingShown", String.valueOf(false), SettingType.BOOLEAN),
                SettingType.BOOLEAN, false, secretKey);
        scanFileTypes = new Setting(readSetting(prefs, editor, "ScanFileTypes", String.valueOf(1), SettingType.INT),
                SettingType.INT, 1, secretKey);
        threatAction = new Setting(readSetting(prefs, editor, "ThreatAction", String.valueOf(1), SettingType.INT),
                SettingType.INT, 1, secretKey);
        autoUpdate = new Setting(readSetting(prefs, editor, "AutoUpdate", String.valueOf(true), SettingType.BOOLEAN),
                SettingType.BOOLEAN, true, secretKey);
        mobileData = new Setting(readSetting(prefs, editor, "MobileData", String.valueOf(true), SettingType.BOOLEAN),
                SettingType.BOOLEAN, true, secretKey);
        objectsCount = new Setting(readSetting(prefs, editor, "ObjectsCount", String.valueOf(0L), SettingType.LONG),
                SettingType.LONG, 0L, secretKey);
        foundedThreats = new Setting(readSetting(prefs, editor, "FoundedThreats", String.valueOf(0L), SettingType.LONG),
                SettingType.LONG, 0L, secretKey);
        quarantinedObjects = new Setting(readSetting(prefs, editor, "QuarantinedObjects", String.valueOf(0L), SettingType.LONG),
                SettingType.LONG, 0L, secretKey);
        lastScanType = new Setting(readSetting(prefs, editor, "LastScanType", String.valueOf(0), SettingType.INT),
                SettingType.INT, 0, secretKey);
        databaseVersion = new Setting(readSetting(prefs, editor, "DatabaseVersion", String.valueOf(0L), SettingType.LONG),
                SettingType.LONG, 0L, secretKey);
        firstScan = new Setting(readSetting(prefs, editor, "FirstScan", String.valueOf(false), SettingType.BOOLEAN),
                SettingType.BOOLEAN, false, secretKey);
        firstUpdate = new Setting(readSetting(prefs, editor, "FirstUpdate", String.valueOf(false), SettingType.BOOLEAN),
                SettingType.BOOLEAN, false, secretKey);
        installationFinished = new Setting(readSetting(prefs, editor, "InstallationFinished", String.valueOf(false), SettingType.BOOLEAN),
                SettingType.BOOLEAN, false, secretKey);
        notificationStatus = new Setting(readSetting(prefs, editor, "NotificationStatus", String.valueOf(true), SettingType.BOOLEAN),
                SettingType.BOOLEAN, true, secretKey);
        applockerNotified = new Setting(readSetting(prefs, editor, "ApplockerNotified", String.valueOf(false), SettingType.BOOLEAN),
                SettingType.BOOLEAN, false, secretKey);
        realTimeNotified = new Setting(readSetting(prefs, editor, "RealTimeNotified", String.valueOf(false), SettingType.BOOLEAN),
                SettingType.BOOLEAN, false, secretKey);
        databaseChanged = new Setting(readSetting(prefs, editor, "DatabaseChanged", String.valueOf(true), SettingType.BOOLEAN),
                SettingType.BOOLEAN, true, secretKey);
        licenseKeyActivated = new Setting(readSetting(prefs, editor, "LicenseKeyActivated", String.valueOf(false), SettingType.BOOLEAN),
                SettingType.BOOLEAN, false, secretKey);
        version = new Setting(readSetting(prefs, editor, "Version", "", SettingType.STRING),
                SettingType.STRING, "", secretKey);
        license = new Setting(readSetting(prefs, editor, "License", "", SettingType.STRING),
                SettingType.STRING, "", secretKey);
        cloudScan = new Setting(readSetting(prefs, editor, "CloudScan", String.valueOf(true), SettingType.BOOLEAN),
                SettingType.BOOLEAN, true, secretKey);
        updateDate = new Setting(readSetting(prefs, editor, "UpdateDate", "", SettingType.STRING),
                SettingType.STRING, "", secretKey);
        skipSystemAlert = new Setting(readSetting(prefs, editor, "SkipSystemAlert", String.valueOf(false), SettingType.BOOLEAN),
                SettingType.BOOLEAN, false, secretKey);
        keyLicenseExpireDate = new Setting(readSetting(prefs, editor, "KEY_LICENSE_EXPIRE_DATE", String.valueOf(0L), SettingType.LONG),
                SettingType.LONG, 0L, secretKey);
        cloudScanType = new Setting(readSetting(prefs, editor, "CloudScanType", String.valueOf(0), SettingType.INT),
                SettingType.INT, 0, secretKey);
        cloudScanHashMb = new Setting(readSetting(prefs, editor, "CloudScanHashMB", String.valueOf(10), SettingType.INT),
                SettingType.INT, 10, secretKey);
        cloudScanFileMb = new Setting(readSetting(prefs, editor, "CloudScanFileMB", String.valueOf(5), SettingType.INT),
                SettingType.INT, 5, secretKey);
        duration = new Setting(readSetting(prefs, editor, "Duration", String.valueOf(0), SettingType.INT),
                SettingType.INT, 0, secretKey);
        lastScanResultShown = new Setting(readSetting(prefs, editor, "LastScanResultShown", String.valueOf(false), SettingType.BOOLEAN),
                SettingType.BOOLEAN, false, secretKey);
        lastScanTime = new Setting(readSetting(prefs, editor, "LastScanTime", String.valueOf(0L), SettingType.LONG),
                SettingType.LONG, 0L, secretKey);
        dailyScanCount = new Setting(readSetting(prefs, editor, "DailyScanCount", String.valueOf(0L), SettingType.LONG),
                SettingType.LONG, 0L, secretKey);
        isFirstSuggest = new Setting(readSetting(prefs, editor, "isFirstSuggest", String.valueOf(true), SettingType.BOOLEAN),
                SettingType.BOOLEAN, true, secretKey);
        ignoredRootDetection = new Setting(readSetting(prefs, editor, "ignored_root_detection", String.valueOf(false), SettingType.BOOLEAN),
                SettingType.BOOLEAN, false, secretKey);
        // The threat list defaults to an empty JSON array so getThreatEntries parses it to an
        // empty list.
        threatEntries = new Setting(readSetting(prefs, editor, "ThreatEntries", "[]", SettingType.STRING),
                SettingType.STRING, "[]", secretKey);
        customScanGuideShown = new Setting(readSetting(prefs, editor, "CustomScanGuideShown", String.valueOf(false), SettingType.BOOLEAN),
                SettingType.BOOLEAN, false, secretKey);
        paymentProtectionInfoAccepted = new Setting(
                readSetting(prefs, editor, "PaymentProtectionInfoAccepted", String.valueOf(false), SettingType.BOOLEAN),
                SettingType.BOOLEAN, false, secretKey);
        googleSubActive = new Setting(readSetting(prefs, editor, "google_sub_active", String.valueOf(false), SettingType.BOOLEAN),
                SettingType.BOOLEAN, false, secretKey);
        googleSubExpireDate = new Setting(readSetting(prefs, editor, "google_sub_expire_date", String.valueOf(0L), SettingType.LONG),
                SettingType.LONG, 0L, secretKey);
        // The default "NONE" makes a fresh install treat the license as inactive until
        // refreshLicenseSource finds a valid source.
        activeLicenseSource = new Setting(readSetting(prefs, editor, "active_license_source", "NONE", SettingType.STRING),
                SettingType.STRING, "NONE", secretKey);

        showStatusIcons = new Setting(readSetting(prefs, editor, "ShowStatusIcons", String.valueOf(true), SettingType.BOOLEAN),
                SettingType.BOOLEAN, true, secretKey);
        trial = new Setting(readSetting(prefs, editor, "Trial", String.valueOf(false), SettingType.BOOLEAN),
                SettingType.BOOLEAN, false, secretKey);
        trialExpiry = new Setting(readSetting(prefs, editor, "TrialExpiry", String.valueOf(0L), SettingType.LONG),
                SettingType.LONG, 0L, secretKey);
        paymentFirstRun = new Setting(readSetting(prefs, editor, "PaymentFirstRun", String.valueOf(true), SettingType.BOOLEAN),
                SettingType.BOOLEAN, true, secretKey);
        startAtBoot = new Setting(readSetting(prefs, editor, "StartAtBoot", String.valueOf(true), SettingType.BOOLEAN),
                SettingType.BOOLEAN, true, secretKey);
        vulnerabilityPrevention = new Setting(readSetting(prefs, editor, "VulnerabilityPrevention", String.valueOf(true), SettingType.BOOLEAN),
                SettingType.BOOLEAN, true, secretKey);
        testVersions = new Setting(readSetting(prefs, editor, "TestVersions", String.valueOf(false), SettingType.BOOLEAN),
                SettingType.BOOLEAN, false, secretKey);
        stayActiveInBackground = new Setting(readSetting(prefs, editor, "StayActiveInBackground", String.valueOf(true), SettingType.BOOLEAN),
                SettingType.BOOLEAN, true, secretKey);
        defaultSettings = new Setting(readSetting(prefs, editor, "DefaultSettings", String.valueOf(true), SettingType.BOOLEAN),
                SettingType.BOOLEAN, true, secretKey);
        foregroundServiceEnabled = new Setting(readSetting(prefs, editor, "ForegroundServiceEnabled", String.valueOf(false), SettingType.BOOLEAN),
                SettingType.BOOLEAN, false, secretKey);

        // With no queued migrations nothing is written, so a reload of already-encrypted values
        // leaves the file untouched.
        if (dirty) editor.apply();
    }

    public final String encryptValue(String value) {
        // A null value becomes empty text in both branches; with a key, an empty result from
        // CryptoUtils.encrypt falls back to the plain text.
        if (secretKey == null) return (value != null) ? value : "";
        String toEncrypt = (value != null) ? value : "";
        String encrypted = CryptoUtils.encrypt(toEncrypt, secretKey);
        return !TextUtils2.isEmpty(encrypted) ? encrypted : toEncrypt;
    }

    /**
     * Reads a stored value as an encrypted string; non-string and plain stored values are
     * rewritten in encrypted form through the given editor.
     */
    public final String readSetting(SharedPreferences prefs, SharedPreferences.Editor editor, String key, String defaultValue, SettingType type) {
        // getAll is used instead of getString so a value of any stored type can be seen and
        // migrated without a ClassCastException.
        java.util.Map<String, ?> all = prefs.getAll();
        Object raw = all.get(key);
        String coerced = coerceValue(raw, defaultValue, type);
        // For a non-string value, such as Boolean true stored by putBoolean, coerceValue gives
        // "true", which is encrypted, queued under the same key so it replaces the old type, and
        // returned.
        if (raw != null && !(raw instanceof String)) {
            String encrypted = encryptValue(coerced);
            editor.putString(key, encrypted);
            dirty = true;
            return encrypted;
        }
        // A missing key returns the encrypted default without writing it, so the key stays absent
        // until a setter changes the value and it is saved.
        if (raw == null) {
            return encryptValue(defaultValue);
        }
        // Stored empty text is treated like a missing key.
        if (TextUtils2.isEmpty(coerced)) return encryptValue(defaultValue);
        // With a key, stored text that does not decrypt to anything non-empty is taken as plain,
        // encrypted, queued and returned; text that does decrypt is returned as stored, leaving
        // decryption to Setting.load. If re-encryption also yields empty, the plain text is
        // returned.
        if (secretKey != null) {
            String decoded = CryptoUtils.decrypt(coerced, secretKey);
            if (TextUtils2.isEmpty(decoded)) {
                String reencrypted = CryptoUtils.encrypt(coerced, secretKey);
                if (!TextUtils2.isEmpty(reencrypted)) {
                    editor.putString(key, reencrypted);
                    dirty = true;
                    return reencrypted;
                }
            }
        }
        return coerced;
    }

    public final String coerceValue(Object raw, String defaultValue, SettingType type) {
        // Strings are returned as they are for every type; other values are converted only when
        // their boxed type suits the setting type, else the default is returned. An INT from a
        // stored Long keeps only the low 32 bits, so 4294967297L becomes "1"; a Float for INT or
        // LONG gives the default.
        if (raw == null) return defaultValue;
        try {
            if (raw instanceof String) return (String) raw;
            switch (type) {
                case STRING:
                    return String.valueOf(raw);
                case BOOLEAN:
                    if (raw instanceof Boolean) return String.valueOf(raw);
                    break;
                case INT:
                    if (raw instanceof Integer) return String.valueOf(((Integer) raw).intValue());
                    if (raw instanceof Long) return String.valueOf(((Long) raw).intValue());
                    break;
                case LONG:
                    if (raw instanceof Long) return String.valueOf(((Long) raw).longValue());
                    if (raw instanceof Integer) return String.valueOf(((Integer) raw).longValue());
                    break;
                default:
                    break;
            }
        } catch (Exception ignored) {
        }
        return defaultValue;
    }

    public final String decryptValue(String value) {
        if (value == null) return "";
        // Same rule as Setting.decrypt, using this instance's key.
        if (secretKey != null && Setting.isBase64(value)) {
            String decrypted = CryptoUtils.decrypt(value, secretKey);
            if (!TextUtils2.isEmpty(decrypted)) return decrypted;
        }
        return value;
    }

    public final void putEncryptedString(String key, String plain) {
        // apply updates the in-memory preferences at once, so readString sees the new value
        // immediately while the disk write happens in the background.
        synchronized (prefsLock) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, encryptValue(plain));
            editor.apply();
        }
    }

    public final String readString(String key, String defaultValue) {
        try {
            // getString throws ClassCastException when the key holds a non-string value, which the
            // catch turns into the default. A missing key yields the default, or empty text if the
            // default is null; stored empty text also decrypts to empty and returns the default.
            String stored = prefs.getString(key, null);
            if (stored == null) {
                Object raw = prefs.getAll().get(key);
                String fallback = (raw != null) ? String.valueOf(raw) : defaultValue;
                return fallback != null ? fallback : "";
            }
            String decrypted = decryptValue(stored);
            return !TextUtils2.isEmpty(decrypted) ? decrypted : defaultValue;
        } catch (Exception ignored) {
            return defaultValue;
        }
    }

    public final void removePref(String key) {
        // Removes the key at once; in-memory Setting objects are not changed, so the caller must
        // reset the matching Setting itself, as resetIgnoreRootDetection does.
        synchronized (prefsLock) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(key);
            editor.apply();
        }
    }

}
