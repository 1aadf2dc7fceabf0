/*
 * Keeps one process-wide wrapper around the native scanning engine: it loads the native library,
 * prepares the cache and database directories, creates and initializes the engine, and forwards
 * scan requests to it while the license flag allows. getInstance builds the singleton and, unless
 * told not to, runs initializeEngine, which calls setEnvironmentVariables, then createEngine, then
 * initialize. Initialization saves the database release number and date in ElvaLinSettings and
 * then asks UpdateHelper for an update check, registering this object as the callback. Update
 * callbacks are relayed to every handler added with setUpdateHandler, and a successful download
 * recreates and reinitializes the engine against the same database path.
 */
package com.elvalin.deepblack;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import app.core.TextAndTimeUtils;

import com.elvalin.deepblack.helpers.ElvaLinSettings;
import com.elvalin.deepblack.helpers.HttpHelper;
import com.elvalin.deepblack.helpers.IUpdateProcess;
import com.elvalin.deepblack.helpers.UpdateHelper;
import app.model.ProtectionSettings;
import com.elvalin.deepblack.models.DownloadUpdateDto;
import com.elvalin.deepblack.models.VersionDto;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tr.com.welnoria.deepblack.IScanTask;

public class ElvaLinModule implements IUpdateProcess {
    /**
     * Assigned in the static initializer after the library load, which catches its own errors, so
     * the tag is set even when loading fails.
     */
    private static final String TAG;
    /**
     * Volatile so the double-checked locking in getInstance sees a fully built module from other
     * threads.
     */
    private static volatile ElvaLinModule _instance = null;

    static {
        try {
            // An UnsatisfiedLinkError here is only logged, so the class still loads and
            // createEngine later returns null instead of the process failing at class load.
            System.loadLibrary("deepblack");
        } catch (UnsatisfiedLinkError e) {
            Log.d("NativeLibLoad", "Failed to load elvalin library", e);
        } catch (Exception e) {
        }
        TAG = ElvaLinModule.class.getSimpleName();
    }

    /**
     * One worker thread per module: postScanTask queues work on it, and resetInstance shuts it
     * down, after which execute on that old module rejects new tasks.
     */
    private final ExecutorService _executorService;
    /**
     * Null until createEngine succeeds, and null again if a later createEngine fails; each call
     * into the engine below checks for null first.
     */
    private IDeepBlack _engine;
    /**
     * Starts true. setLicenseKey and setEnvironmentVariables only ever set it to true, and only
     * allowAutoUpdate(boolean, boolean) can clear it, after which initialize, scanFile and
     * scanPathAsync throw.
     */
    private boolean _isLicenseValid = true;
    private Context _context;
    /**
     * Replaced by setEnvironmentVariables with the absolute database directory, and by initialize
     * only when a non-empty path is passed.
     */
    private String _databasePath = "";
    /**
     * Handlers that receive every relayed update callback; setUpdateHandler keeps duplicates out.
     */
    private ArrayList<IUpdateProcess> _updateProcesses = new ArrayList<>();
    /**
     * OR-ed with the per-call flag in checkUpdate, so auto update is allowed if either is true.
     */
    private boolean _allowAutoUpdate = true;
    /**
     * Set only from the engine's initialize result; getInstance retries initializeEngine while it
     * is false.
     */
    private boolean _isInitializeSuccess = false;
    private String _updateServerAddress = "";

    /**
     * @noinspection unused
     */
    private ElvaLinModule(Context context, boolean initialize) {
        // The context must be set first because setEnvironmentVariables and every settings lookup
        // in initializeEngine read _context.
        setContext(context);
        _executorService = Executors.newSingleThreadExecutor();
        // With initialize false no engine is created here; a later getInstance(context, true) runs
        // initializeEngine because _isInitializeSuccess is still false.
        if (initialize)
            initializeEngine();
    }

    public void allowAutoUpdate(boolean value) {
        this._allowAutoUpdate = value;
    }

    /**
     * Starts a check only when an engine exists, the network reports enabled and no check is
     * already running; the in-progress flag set here is cleared in onCheckUpdateResult. With no
     * engine, or with a check already running, nothing happens and no handler is told. With no
     * network, handlers get onCheckUpdateResult(null) at once.
     */
    private void checkUpdate(boolean forceUpdate, boolean allowAutoUpdate) {
        if (_engine == null)
            return;
        ProtectionSettings networkInfo = HttpHelper.getNetworkInfo(_context);
        boolean networkAvailable = networkInfo != null && networkInfo.isEnabled();
        //check update in background
        if (networkAvailable) {
            UpdateHelper updateHelper = UpdateHelper.getInstance(_context);
            if (!updateHelper.isUpdateInProgress()) {
                updateHelper.setIsUpdateInProgress(true);
                // Registers this module as the callback, so results arrive in onCheckUpdateResult
                // and onDownloadFinished, which relay them to the handlers.
                updateHelper.setUpdateProcess(this);
                updateHelper.allowAutoUpdate(_allowAutoUpdate || allowAutoUpdate);
                updateHelper.checkUpdate(this._databasePath, forceUpdate, _updateServerAddress);
            }
        } else
            sendUpdateFail();
    }

    /**
     * The public entry never forces an update and allows auto update for this check regardless of
     * _allowAutoUpdate.
     */
    public void checkUpdate() {
        this.checkUpdate(false, true);
    }

    /**
     * Returns null rather than throwing on a missing native library or any creation error, so
     * initializeEngine and onDownloadFinished carry on with no engine.
     */
    private static IDeepBlack createEngine() {
        try {
            return DeepBlackModule.createInstance(IDeepBlack.IID, IDeepBlack.class);
        } catch (UnsatisfiedLinkError e) {
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Builds local midnight of the given day. The month goes straight into Calendar.MONTH, which
     * counts from 0, so getDate(5, 2, 2030) gives 5 March 2030 00:00:00.000; a lenient Calendar
     * rolls out-of-range values over instead of failing.
     */
    private static Date getDate(int day, int month, int year) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * Sets whether automatic updates are allowed and overrides the license validity flag.
     */
    public void allowAutoUpdate(boolean allowAutoUpdate, boolean licenseValid) {
        this._allowAutoUpdate = allowAutoUpdate;
        this._isLicenseValid = licenseValid;
    }

    public static ElvaLinModule getInstance(Context context) {
        return getInstance(context, true);
    }

    /**
     * Double-checked creation under the class lock. A constructor exception is printed and leaves
     * _instance null, so this method can return null. Initialization runs synchronously on the
     * calling thread, both in the constructor and in the retry for an existing instance whose
     * engine has not initialized.
     */
    public static ElvaLinModule getInstance(Context context, boolean backgroundInitialize) {
        if (_instance == null) {
            try {
                synchronized (ElvaLinModule.class) {
                    if (_instance == null)
                        try {
                            _instance = new ElvaLinModule(context, backgroundInitialize);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (backgroundInitialize && !_instance._isInitializeSuccess) {
            _instance.initializeEngine();
        }
        return _instance;
    }

    /**
     * Throws when the license flag is false. Otherwise it initializes the engine on _databasePath
     * and stores the release number and date, or 0 and 0 when initialization or the info lookup
     * fails. When _engine is null the success flag keeps its previous value. force is true only
     * for a background check after a failed start, so a first start with no usable database calls
     * checkUpdate(true, true), and a good start calls checkUpdate(false, false).
     */
    private boolean initialize(String databasePath, boolean isBackgroundCheckUpdate) throws Exception {
        if (!_isLicenseValid) {
            throw new Exception("C-Prot license not valid.");
        } else {

            ElvaLinSettings elvalinSettings = ElvaLinSettings.getInstance(_context);
            // An empty argument keeps the path chosen by setEnvironmentVariables, which is how
            // initialize() works.
            if (!TextAndTimeUtils.isEmpty(databasePath))
                this._databasePath = databasePath;

            long databaseVersion = 0;
            long updateDate = 0;
            Log.d("ElvaLinDeepblackModule", "Db Path: " + this._databasePath);
            if (_engine != null)//The start-up of the database file is done.
                this._isInitializeSuccess = _engine.initialize(_databasePath);

            if (this._isInitializeSuccess && _engine != null) {//To update the information of the database file.
                IDatabaseInfo info = _engine.getDatabaseInfo();
                if (info != null) {
                    databaseVersion = info.getReleaseNumber();
                    updateDate = info.getReleaseDate();
                }
            }

            // Written even on failure, so getDatabaseVersion then reports 0 rather than an older
            // release.
            elvalinSettings.setDatabaseVersion(databaseVersion);
            elvalinSettings.setUpdateDate(updateDate);
            elvalinSettings.commit();

            boolean force = isBackgroundCheckUpdate && !_isInitializeSuccess;
            checkUpdate(force, force);
        }
        return this._isInitializeSuccess;
    }

    /**
     * The public overloads always allow the forced update check when initialization fails.
     */
    public boolean initialize(String databasePath) throws Exception {
        return this.initialize(databasePath, true);
    }

    public boolean initialize() throws Exception {
        return this.initialize("");
    }

    /**
     * The order matters: setEnvironmentVariables fills _databasePath, the license flag and the
     * update server address before the engine is created and initialize reads them. Any exception,
     * including the license exception from initialize, is only logged.
     */
    private void initializeEngine() {
        try {
            setEnvironmentVariables();
            this._engine = createEngine();
            initialize();
        } catch (Exception ex) {
            Log.d("ElvaLinDeepblackModule", "Error initializing engine", ex);
        }
    }

    /**
     * Drops the reference and shuts down its scan executor after already posted tasks finish. The
     * next getInstance builds a new module and engine.
     */
    public static void resetInstance(Context context) {
        if (_instance != null)
            synchronized (ElvaLinModule.class) {
                if (_instance != null) {
                    // shutdown lets already queued tasks finish; callers still holding the old
                    // module keep a working engine reference but cannot post new tasks.
                    _instance._executorService.shutdown();
                    _instance = null;
                }
            }
    }

    /**
     * Passes null to each handler as the check result. The try block wraps the whole loop, so an
     * exception from one handler skips the handlers after it.
     */
    private void sendUpdateFail() {
        try {
            if (_updateProcesses != null && !_updateProcesses.isEmpty()) {
                for (IUpdateProcess process : this._updateProcesses) {
                    if (process != null)
                        process.onCheckUpdateResult(null);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Keeps the application context rather than the passed one, so the singleton does not hold an
     * Activity; the native class-loader setup takes the original context, and a link error there
     * is ignored.
     */
    private void setContext(Context context) {
        _context = context.getApplicationContext();
        try {
            DeepBlackModule.setClassLoaderFrom(context);
        } catch (UnsatisfiedLinkError ignored) {
        }
    }

    /**
     * Each initializeEngine run resets _databasePath to the directory under filesDir, replacing
     * any custom path given earlier to initialize(String). It also creates a unique id once when
     * settings hold none, and reloads the update server address.
     */
    private void setEnvironmentVariables() {
        File cacheDir = _context.getCacheDir();
        if (cacheDir != null) {
            String cacheDirectory = cacheDir.getPath();
            try {
                // The native side receives the cache directory through an environment variable;
                // errors from that native call are ignored.
                DeepBlackModule.setEnvironmentVariable("PELVEDOR_CACHE_DIRECTORY",
                        cacheDirectory);
            } catch (UnsatisfiedLinkError ignored) {
            } catch (Exception ignored) {
            }
        } else {
            Log.e(TAG, "CacheDir could not be obtained.");
        }

        ContextWrapper contextWrapper = new ContextWrapper(this._context);
        File filesDirFile = contextWrapper.getFilesDir();
        // Database files live in filesDir/ElvaLin_Db. The directory is created on first start.
        File databaseFile = new File(filesDirFile.getPath() + "/ElvaLin_Db");
        if (!databaseFile.isDirectory())
            databaseFile.mkdirs();
        _databasePath = databaseFile.getAbsolutePath();
        ElvaLinSettings settings = ElvaLinSettings.getInstance(_context);
        if (TextAndTimeUtils.isEmpty(settings.getUniqueId())) {
            settings.setUniqueId();
            settings.commit();
        }

        String packageName = _context.getPackageName();
        // For this one fixed package name the license flag is set without any key.
        if (packageName.equalsIgnoreCase("tr.com.pelvedor.mobilesecurity"))
            _isLicenseValid = true;
        // Read from settings, so an address saved by setUpdateServerAddress survives
        // resetInstance.
        _updateServerAddress = settings.getUdateServerAddress();
    }

    /**
     * Reads the value saved by initialize rather than asking the engine: 0 after a failed
     * initialization, -1 only if reading settings throws.
     */
    public long getDatabaseVersion() {
        try {
            return ElvaLinSettings.getInstance(_context).getDatabaseVersion();
        } catch (Exception e) {
            return -1;
        }
    }

    public IDeepBlack getEngine() {
        return this._engine;
    }

    public boolean isInitializeSuccess() {
        return this._isInitializeSuccess;
    }

    /**
     * The in-progress flag is cleared before relaying, so a handler may start a new check from
     * inside this callback.
     */
    @Override
    public void onCheckUpdateResult(VersionDto versionDto) {
        try {
            UpdateHelper.getInstance(_context).setIsUpdateInProgress(false);
            if (_updateProcesses != null && !_updateProcesses.isEmpty()) {
                for (IUpdateProcess updateProcess : _updateProcesses) {
                    if (updateProcess != null)
                        updateProcess.onCheckUpdateResult(versionDto);
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onDownloadFinished(DownloadUpdateDto dto) {
        try {
            if (_updateProcesses != null && dto != null && !_updateProcesses.isEmpty()) {
                for (IUpdateProcess updateProcess : _updateProcesses) {
                    if (updateProcess != null)
                        updateProcess.onDownloadFinished(dto);
                }
            }

            if (dto == null || (!dto.isMoveAnother && !dto.isInProgress)) {
                if (dto != null && dto.IsUpdateSucceeded) {
                    try {
                        _engine = createEngine();
                        initialize(_databasePath, false);
                    } catch (Exception ignored) {
                    }
                }
                UpdateHelper.getInstance(_context).finishDownload();
            }


        } catch (Exception ignored) {
        }
    }

    @Override
    public void onUpdateProgressChanged(double downloadProgress) {
        try {
            if (_updateProcesses != null && !_updateProcesses.isEmpty()) {
                for (IUpdateProcess updateProcess : _updateProcesses) {
                    if (updateProcess != null)
                        updateProcess.onUpdateProgressChanged(downloadProgress);
                }
            }
        } catch (Exception ignored) {
        }
        if (!UpdateHelper.getInstance(_context).isUpdateInProgress()) {
            UpdateHelper.getInstance(_context).finishDownload();
        }
    }

    /**
     * Throws when the license flag is false, and returns null when there is no engine or the
     * native scan fails. Options 0 becomes 31, the value scanPathAsync always uses.
     */
    public IFileScanResult scanFile(String filePath, int scanOptions) throws Exception {
        if (!_isLicenseValid) {
            throw new Exception("C-Prot license not valid.");
        } else {
            if (scanOptions == 0)
                scanOptions = 31;
            return _engine != null ? _engine.scanFile(filePath, scanOptions) : null;
        }
    }

    public IScanTask scanPathAsync(String path, IFileScanTaskEventListener listener) throws Exception {
        if (!_isLicenseValid) {
            throw new Exception("C-Prot license not valid.");
        } else {
            // Always scans with options 31; null means there is no engine or the native task could
            // not be started.
            return _engine != null ? _engine.scanPathAsync(path, 31, listener) : null;
        }
    }

    /**
     * Runs scan work one task at a time on the module's own thread.
     */
    public void postScanTask(Runnable task) {
        _executorService.execute(task);
    }

    /**
     * Accepts a key only when StringEncryptor.decrypt yields packages|day|month|year, the
     * semicolon-separated packages include this app's package name and the expiry has not passed;
     * the fixed package name needs no key. Example: decrypted "a.b;com.x.app|15|5|2030" for
     * com.x.app expires at 15 June 2030 00:00, since the month counts from 0. Any parse error
     * returns false, and a false result leaves _isLicenseValid unchanged.
     */
    public boolean setLicenseKey(String key) {
        String packageName = _context.getPackageName();
        if (packageName.equalsIgnoreCase("tr.com.pelvedor.mobilesecurity")) {
            _isLicenseValid = true;
            return true;
        } else if (TextAndTimeUtils.isEmpty(key)) {
            return false;
        } else {
            key = StringEncryptor.decrypt(key);
            if (TextAndTimeUtils.isEmpty(key))
                return false;

            try {
                // split takes a regex, so the pipe is bracketed to match it literally; fields
                // after the fourth are ignored.
                String[] splitted = key.split("[|]");
                if (splitted.length < 4)
                    return false;

                String packagesStr = splitted[0];
                String dayStr = splitted[1];
                String monthStr = splitted[2];
                String yearStr = splitted[3];
                if (TextAndTimeUtils.isEmpty(packagesStr) ||
                        (TextAndTimeUtils.isEmpty(dayStr)) ||
                        (TextAndTimeUtils.isEmpty(monthStr))
                        || (TextAndTimeUtils.isEmpty(yearStr)))
                    return false;

                String[] packages = packagesStr.split(";");

                boolean isValidPackage = false;
                for (String p : packages) {
                    if (TextAndTimeUtils.equalsNullable(p, packageName)) {
                        isValidPackage = true;
                        break;
                    }
                }
                if (!isValidPackage) {
                    return false;
                } else {
                    int day = Integer.parseInt(dayStr);
                    int month = Integer.parseInt(monthStr);
                    int year = Integer.parseInt(yearStr);
                    Date expirationDate = getDate(day, month, year);
                    Date dateNow = new Date();
                    // Expiry is midnight at the start of the given day, so the key is already
                    // rejected during that day.
                    int dateCompareResult = expirationDate.compareTo(dateNow);
                    if (dateCompareResult < 0) {
                        return false;
                    }
                }
            } catch (Exception e) {
                return false;
            }


            _isLicenseValid = true;
            return true;
        }
    }

    /**
     * Specifies the update channel that C-Prot will receive.
     */
    public void setUpdateChannel(int value) {
        // Stored only in settings; this class never reads the channel back.
        ElvaLinSettings.getInstance(_context).setUpdateChannel(value);
        ElvaLinSettings.getInstance(_context).commit();
    }

    /**
     * Adds a handler once, using contains, which compares with equals. A null handler can be
     * added, but the relay loops skip it.
     */
    public void setUpdateHandler(IUpdateProcess updateProcess) {
        if (this._updateProcesses == null)
            this._updateProcesses = new ArrayList<>();
        if (!_updateProcesses.contains(updateProcess))
            _updateProcesses.add(updateProcess);

    }

    /**
     * Updates both the field used by the next checkUpdate and the saved value that
     * setEnvironmentVariables reloads.
     */
    public void setUpdateServerAddress(String rootAddress) {
        this._updateServerAddress = rootAddress;
        ElvaLinSettings.getInstance(_context).setUpdateServerAddress(rootAddress);
        ElvaLinSettings.getInstance(_context).commit();
    }
}
