/*
 * Holds the app's persisted settings as one process-wide object backed by a private
 * SharedPreferences file. The constructor reads every key once into a typed PreferenceValue cache.
 * Getters and setters then work only on that cache, and nothing reaches storage until commit() is
 * called. Each PreferenceValue remembers its type and whether a setter changed it, so commit()
 * writes only changed entries through one editor and applies them together. Reading or writing a
 * value with the wrong type throws IllegalStateException instead of converting it.
 */
package com.elvalin.deepblack.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.os.ConfigurationCompat;

import app.core.TextAndTimeUtils;

import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

/**
 * Class for managing products settings.
 */
public class ElvaLinSettings {
    /**
     * Name of the SharedPreferences file; the constructor and commit() must open the same name, or
     * committed values would never be read back.
     */
    private static final String PREFERENCES_NAME = "ElvaLinAVSdk";
    /**
     * Stored key names. Renaming one makes existing installs fall back to the default, because the
     * old key is no longer looked up.
     */
    private static final String KEY_AUTO_UPDATE = "AutoUpdate";
    private static final String KEY_DATABASE_CHANGED = "DatabaseChanged";
    private static final String KEY_DATABASE_VERSION = "DatabaseVersion";
    private static final String KEY_ENGINE_VERSION = "EngineVersion";
    private static final String KEY_INSTALLATION_FINISHED = "InstallationFinished";
    private static final String KEY_LANGUAGE = "Language";
    private static final String KEY_LAST_SCAN_TASK_ID = "LastScanTaskId";
    private static final String KEY_LAST_SCAN_FOUNDED_THREATS = "FoundedThreats";
    private static final String KEY_LAST_SCAN_OBJECT_COUNT = "ObjectsCount";
    private static final String KEY_LAST_SCAN_TYPE = "LastScanType";
    private static final String KEY_LICENSE = "License";
    private static final String KEY_LICENSE_KEY_ACTIVATED = "LicenseKeyActivated";
    private static final String KEY_MOBILE_DATA = "MobileData";
    private static final String KEY_UNIQUE_ID = "UniqueId";
    private static final String KEY_VERSION = "Version";
    private static final String LAST_SCAN_DATE = "LastScandate";
    private static final String KEY_LICENSE_EXPIRE_DATE = "KEY_LICENSE_EXPIRE_DATE";
    private static final String KEY_UPDATE_SERVER = "UpSrv";
    private static final String KEY_UPDATE_DATE = "UpdateDate";
    private static final String KEY_UPDATE_CHANNEL = "UpChnl";

    /**
     * Declared volatile so the double-checked locking in getInstance() hands other threads a fully
     * constructed object, not a partly initialised one.
     */
    private static volatile ElvaLinSettings _instance;

    /**
     * Typed caches of the stored values, one per key. A key is paired with its cache only in the
     * constructor and in commit(), so adding a setting means touching both places.
     */
    private PreferenceValue _autoUpdate;
    private PreferenceValue _databaseChanged;
    private PreferenceValue _databaseVersion;
    private PreferenceValue _deviceUniqueId;
    private PreferenceValue _engineVersion;
    private PreferenceValue _foundedThreats;
    private PreferenceValue _installationFinished;
    private PreferenceValue _language;
    private PreferenceValue _lastScanDate;
    private PreferenceValue _lastScanTaskId;
    private PreferenceValue _lastScanType;
    private PreferenceValue _licenseExpireDate;
    private PreferenceValue _licenseKey;
    private PreferenceValue _licenseKeyActivated;
    private PreferenceValue _mobileData;
    private PreferenceValue _scannedObjectsCount;
    private PreferenceValue _updateChannel;
    private PreferenceValue _updateDate;
    private PreferenceValue _updateServer;
    private PreferenceValue _version;
    private Context _context;
    private ArrayList<String> _scheduledDaysList = new ArrayList<String>();
    private UUID _realTimeTaskId;

    /**
     * Instantiates a new settings object.
     */
    public ElvaLinSettings(Context context) {
        // The application context is kept instead of the caller's, so the long-lived singleton
        // does not hold on to a short-lived context such as an activity.
        _context = context.getApplicationContext();
        SharedPreferences preferences = _context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

        // Each default below applies only when the key is absent from the file. The unique id
        // stays empty until setUniqueId() is called and committed.
        _deviceUniqueId = new PreferenceValue(preferences.getString(KEY_UNIQUE_ID, ""));
        // Boolean defaults differ: auto update, mobile data and database-changed start true, while
        // installation-finished and license-activated start false.
        _autoUpdate = new PreferenceValue(preferences.getBoolean(KEY_AUTO_UPDATE, true));
        _mobileData = new PreferenceValue(preferences.getBoolean(KEY_MOBILE_DATA, true));
        _scannedObjectsCount = new PreferenceValue(preferences.getLong(KEY_LAST_SCAN_OBJECT_COUNT, 0));
        _foundedThreats = new PreferenceValue(preferences.getLong(KEY_LAST_SCAN_FOUNDED_THREATS, 0));
        _lastScanType = new PreferenceValue(preferences.getInt(KEY_LAST_SCAN_TYPE, 0));
        _engineVersion = new PreferenceValue(preferences.getLong(KEY_ENGINE_VERSION, 0));
        _installationFinished = new PreferenceValue(preferences.getBoolean(KEY_INSTALLATION_FINISHED, false));
        _databaseChanged = new PreferenceValue(preferences.getBoolean(KEY_DATABASE_CHANGED, true));
        _licenseKeyActivated = new PreferenceValue(preferences.getBoolean(KEY_LICENSE_KEY_ACTIVATED, false));
        _version = new PreferenceValue(preferences.getString(KEY_VERSION, ""));
        _licenseKey = new PreferenceValue(preferences.getString(KEY_LICENSE, ""));

        // With no stored language, the first configured locale supplies the default, e.g. an
        // English locale gives "en" from getLanguage().
        Locale locale = ConfigurationCompat.getLocales(_context.getResources().getConfiguration()).get(0);
        _language = new PreferenceValue(preferences.getString(KEY_LANGUAGE, locale.getLanguage()));
        // The empty default cannot be parsed as a UUID, so getLastScanTaskId() throws until
        // setLastScanTaskId() has been called.
        _lastScanTaskId = new PreferenceValue(preferences.getString(KEY_LAST_SCAN_TASK_ID, ""));
        // Not read from or written to preferences; this fixed identifier is the same on every
        // instance and every install.
        _realTimeTaskId = UUID.fromString("96632820-e372-4972-b8e9-13c970fe79b1");
        _licenseExpireDate = new PreferenceValue(preferences.getLong(KEY_LICENSE_EXPIRE_DATE, 0));
        _lastScanDate = new PreferenceValue(preferences.getLong(LAST_SCAN_DATE, 0));
        _databaseVersion = new PreferenceValue(preferences.getLong(KEY_DATABASE_VERSION, 0));
        _updateDate = new PreferenceValue(preferences.getString(KEY_UPDATE_DATE, ""));
        _updateServer = new PreferenceValue(preferences.getString(KEY_UPDATE_SERVER, ""));
        // When the key is absent the channel defaults to 3, and that default is written only if
        // setUpdateChannel() later changes the value.
        _updateChannel = new PreferenceValue(preferences.getInt(KEY_UPDATE_CHANNEL, 3));
    }

    /**
     * Only the context from the first call is used to build the instance; later calls ignore their
     * argument and return the same object.
     */
    public static ElvaLinSettings getInstance(Context context) {
        if (_instance == null) {
            synchronized (ElvaLinSettings.class) {
                if (_instance == null) {
                    _instance = new ElvaLinSettings(context);
                }
            }
        }

        return _instance;
    }

    //region Commit
    public void commit() {
        // A fresh editor collects every changed value, so all of them are applied in one batch and
        // the order of the lines below does not matter.
        SharedPreferences.Editor editor = _context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();

        _deviceUniqueId.commit(editor, KEY_UNIQUE_ID);
        _autoUpdate.commit(editor, KEY_AUTO_UPDATE);
        _mobileData.commit(editor, KEY_MOBILE_DATA);
        _scannedObjectsCount.commit(editor, KEY_LAST_SCAN_OBJECT_COUNT);
        _foundedThreats.commit(editor, KEY_LAST_SCAN_FOUNDED_THREATS);
        _lastScanType.commit(editor, KEY_LAST_SCAN_TYPE);
        _engineVersion.commit(editor, KEY_ENGINE_VERSION);
        _installationFinished.commit(editor, KEY_INSTALLATION_FINISHED);
        _databaseChanged.commit(editor, KEY_DATABASE_CHANGED);
        _licenseKeyActivated.commit(editor, KEY_LICENSE_KEY_ACTIVATED);
        _version.commit(editor, KEY_VERSION);
        _licenseKey.commit(editor, KEY_LICENSE);
        _language.commit(editor, KEY_LANGUAGE);
        _lastScanTaskId.commit(editor, KEY_LAST_SCAN_TASK_ID);
        _licenseExpireDate.commit(editor, KEY_LICENSE_EXPIRE_DATE);
        _lastScanDate.commit(editor, LAST_SCAN_DATE);
        _databaseVersion.commit(editor, KEY_DATABASE_VERSION);
        _updateDate.commit(editor, KEY_UPDATE_DATE);
        _updateServer.commit(editor, KEY_UPDATE_SERVER);
        _updateChannel.commit(editor, KEY_UPDATE_CHANNEL);

        // apply() updates the in-memory preferences at once and writes to disk in the background
        // without reporting a result, so a failed write is not seen here.
        editor.apply();
    }
    //endregion

    //region Getters
    public boolean getAutoUpdate() {
        // Each getter returns the cached value, including changes made by setters that are not yet
        // committed. A getter throws IllegalStateException if its cache was built with a different
        // type; every pairing here matches its constructor.
        return _autoUpdate.getBooleanValue();
    }

    public long getDatabaseVersion() {
        return _databaseVersion.getLongValue();
    }

    public long getEngineVersion() {
        return _engineVersion.getLongValue();
    }

    public String getLanguage() {
        return _language.getStringValue();
    }

    public long getLastFoundedThreats() {
        return _foundedThreats.getLongValue();
    }

    public long getLastScanDate() {
        return _lastScanDate.getLongValue();
    }

    public long getLastScanObjectsCount() {
        return _scannedObjectsCount.getLongValue();
    }

    /**
     * Gets identifier of last scan task.
     *
     * @return task identifier.
     */
    public UUID getLastScanTaskId() {
        // UUID.fromString throws IllegalArgumentException on the empty default or any malformed
        // stored text, and it fails on null.
        return UUID.fromString(_lastScanTaskId.getStringValue());
    }

    public int getLastScanType() {
        return _lastScanType.getIntValue();
    }

    public long getLicenseExpireDate() {
        return _licenseExpireDate.getLongValue();
    }

    public String getLicenseKey() {
        return _licenseKey.getStringValue();
    }

    public boolean getMobileData() {
        return _mobileData.getBooleanValue();
    }

    /**
     * Gets task identifier.
     *
     * @return the task identifier
     */
    public UUID getRealTimeTaskId() {
        // Returns the constant set in the constructor; no setter changes it.
        return _realTimeTaskId;
    }

    /**
     * Gets a string containing information about the update server.
     *
     * @return the update server address
     */
    public String getUdateServerAddress() {
        return _updateServer.getStringValue();
    }

    /**
     * Gets unique identifier of current device.
     *
     * @return Unique device identifier.
     */
    public String getUniqueId() {
        return _deviceUniqueId.getStringValue();
    }

    public int getUpdateChannel() {
        return _updateChannel.getIntValue();
    }

    public String getUpdateDate() {
        return _updateDate.getStringValue();
    }

    public String getVersion() {
        return _version.getStringValue();
    }

    public boolean isDatabaseChanged() {
        return _databaseChanged.getBooleanValue();
    }

    public boolean isInstallationFinished() {
        return _installationFinished.getBooleanValue();
    }

    public boolean isLicenseKeyActivated() {
        return _licenseKeyActivated.getBooleanValue();
    }
    //endregion

    //region Setters
    public void setAutoUpdate(boolean value) {
        // Setters change only the cache. For example, with AutoUpdate absent from the file,
        // setAutoUpdate(true) equals the default true, so nothing is marked dirty and commit()
        // writes nothing for that key, yet the value still reads back as true.
        _autoUpdate.setValue(value);
    }

    public void setDatabaseChanged(boolean value) {
        _databaseChanged.setValue(value);
    }

    public void setDatabaseVersion(long value) {
        _databaseVersion.setValue(value);
    }

    public void setEngineVersion(long value) {
        _engineVersion.setValue(value);
    }

    public void setInstallationFinished(boolean value) {
        _installationFinished.setValue(value);
    }

    /**
     * Sets product language.
     *
     * @param value the product language
     */
    public void setLanguage(String value) {
        _language.setValue(value);
    }

    /**
     * Sets previous scan threat count to setting.
     *
     * @param value the current scan threat count
     */
    public void setLastFoundedThreats(long value) {
        _foundedThreats.setValue(value);
    }

    /**
     * Sets last scan date to setting.
     *
     * @param value last scan date
     */
    public void setLastScanDate(long value) {
        _lastScanDate.setValue(value);
    }

    /**
     * Sets previous scan objects count to setting.
     *
     * @param value scan objects count
     */
    public void setLastScanObjectCount(long value) {
        _scannedObjectsCount.setValue(value);
    }

    /**
     * Sets last scan task id.
     *
     * @param value task identifier.
     */
    public void setLastScanTaskId(UUID value) {
        // toString() gives the canonical 36-character form, which getLastScanTaskId() parses back
        // to an equal UUID. A null argument throws NullPointerException before the cache is
        // touched.
        _lastScanTaskId.setValue(value.toString());
    }

    /**
     * Sets the type of last scan.
     *
     * @param value last scan type
     */
    public void setLastScanType(int value) {
        _lastScanType.setValue(value);
    }

    /**
     * Sets license expire date.
     *
     * @param value expire date
     */
    public void setLicenseExpireDate(long value) {
        _licenseExpireDate.setValue(value);
    }

    /**
     * Sets a license key for current device.
     *
     * @param value license key
     */
    public void setLicenseKey(String value) {
        _licenseKey.setValue(value);
    }

    /**
     * Sets a value indicating whether license key that installed on this device is activated.
     *
     * @param value "true" or "false"
     */
    public void setLicenseKeyActivated(boolean value) {
        _licenseKeyActivated.setValue(value);
    }

    /**
     * Sets a value indicating whether update database on mobile data.
     *
     * @param value "true" or "false" flag for update database on mobile data
     */
    public void setMobileData(boolean value) {
        _mobileData.setValue(value);
    }

    /**
     * Generates a new unique identifier for current device.
     */
    public void setUniqueId() {
        // A new random id is made on every call and replaces any earlier one. The stored text is
        // the fixed prefix followed by the 36-character UUID string.
        String value = "C-Prot_" + UUID.randomUUID().toString();
        _deviceUniqueId.setValue(value);
    }

    public void setUpdateChannel(int value) {
        _updateChannel.setValue(value);
    }

    /**
     * Sets update date as a formatted string
     *
     * @param dateTime the update time
     */
    public void setUpdateDate(long dateTime) {
        // Stored as formatted text rather than milliseconds, so getUpdateDate() returns that text
        // and the original timestamp cannot be read back.
        String date = TextAndTimeUtils.formatTimestamp(dateTime, null);
        _updateDate.setValue(date);
    }

    /**
     * Sets the update server address.
     *
     * @param value the update server address
     */
    public void setUpdateServerAddress(String value) {
        _updateServer.setValue(value);
    }

    public void setVersion(String value) {
        _version.setValue(value);
    }
    //endregion

    public class PreferenceValue {
        /**
         * Type tags. Each instance is fixed to one tag by its constructor and only the matching
         * field is ever used.
         */
        private static final int VALUE_TYPE_BOOLEAN = 0;
        private static final int VALUE_TYPE_INT = 1;
        private static final int VALUE_TYPE_STRING = 2;
        private static final int VALUE_TYPE_LONG = 3;

        private boolean _booleanValue;
        private int _intValue;
        private String _stringValue;
        private long _longValue;

        private int _type;
        /**
         * Set by a setter only when the new value differs from the cached one. commit() writes an
         * entry only when this is set.
         */
        private boolean _isDirty;

        /**
         * Constructors start clean because they hold a value just read from preferences or its
         * default, which needs no write-back.
         */
        public PreferenceValue(boolean value) {
            _type = VALUE_TYPE_BOOLEAN;
            _isDirty = false;
            _booleanValue = value;
        }

        public PreferenceValue(int value) {
            _type = VALUE_TYPE_INT;
            _isDirty = false;
            _intValue = value;
        }

        public PreferenceValue(long value) {
            _type = VALUE_TYPE_LONG;
            _isDirty = false;
            _longValue = value;
        }

        public PreferenceValue(String value) {
            _type = VALUE_TYPE_STRING;
            _isDirty = false;
            _stringValue = value;
        }

        /**
         * Writes the value under the given key only if it was changed. The dirty flag is not
         * cleared here, so each later commit() writes the same entry again.
         */
        public void commit(SharedPreferences.Editor editor, String key) {
            if (_isDirty) {
                switch (_type) {
                    case VALUE_TYPE_BOOLEAN:
                        editor.putBoolean(key, _booleanValue);
                        break;

                    case VALUE_TYPE_INT:
                        editor.putInt(key, _intValue);
                        break;

                    case VALUE_TYPE_LONG:
                        editor.putLong(key, _longValue);
                        break;

                    case VALUE_TYPE_STRING:
                        editor.putString(key, _stringValue);
                        break;

                    // Reached only if _type holds something other than the four tags, which none
                    // of the constructors can produce.
                    default:
                        throw new IllegalStateException();
                }
            }
        }

        /**
         * The type check makes a mismatch fail loudly instead of returning the unused default
         * field of another type.
         */
        public boolean getBooleanValue() {
            if (_type != VALUE_TYPE_BOOLEAN) {
                throw new IllegalStateException("Value is not a boolean type.");
            }

            return _booleanValue;
        }

        public int getIntValue() {
            if (_type != VALUE_TYPE_INT) {
                throw new IllegalStateException("Value is not a int type.");
            }

            return _intValue;
        }

        public long getLongValue() {
            if (_type != VALUE_TYPE_LONG) {
                throw new IllegalStateException("Value is not a int type.");
            }

            return _longValue;
        }

        public String getStringValue() {
            if (_type != VALUE_TYPE_STRING) {
                throw new IllegalStateException("Value is not a string type.");
            }

            return _stringValue;
        }

        public void setValue(boolean value) {
            if (_type != VALUE_TYPE_BOOLEAN) {
                throw new IllegalStateException("Value is not a boolean type.");
            }

            // Comparing first keeps a same-value set from marking the entry dirty, so commit()
            // skips writing it.
            if (_booleanValue != value) {
                _booleanValue = value;
                _isDirty = true;
            }
        }

        /**
         * Same rule as the boolean setter: the value is replaced and the entry marked dirty only
         * when the new int differs from the cached one.
         */
        public void setValue(int value) {
            if (_type != VALUE_TYPE_INT) {
                throw new IllegalStateException("Value is not a int type.");
            }

            if (_intValue != value) {
                _intValue = value;
                _isDirty = true;
            }
        }

        /**
         * For long values, setting the current value again is a no-op that leaves the dirty flag
         * as it was.
         */
        public void setValue(long value) {
            if (_type != VALUE_TYPE_LONG) {
                throw new IllegalStateException("Value is not a int type.");
            }

            if (_longValue != value) {
                _longValue = value;
                _isDirty = true;
            }
        }

        /**
         * A mismatched type throws before any comparison, so a string entry can never be turned
         * into another type by calling the wrong setter.
         */
        public void setValue(String value) {
            if (_type != VALUE_TYPE_STRING) {
                throw new IllegalStateException("Value is not a string type.");
            }

            // String change detection goes through TextAndTimeUtils.equalsNullable rather than equals.
            if (!TextAndTimeUtils.equalsNullable(_stringValue, value)) {
                _stringValue = value;
                _isDirty = true;
            }
        }
    }
}
