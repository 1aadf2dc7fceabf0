package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.elvalin.deepblack.ElvaLinModule;
import com.elvalin.deepblack.IDatabaseInfo;
import com.elvalin.deepblack.IFileScanResult;
import com.elvalin.deepblack.IMalwareSignature;
import com.elvalin.deepblack.helpers.IUpdateProcess;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import app.core.FileHelper;
import app.core.Hashes;
import app.core.TimeFormat;
import app.core.ZipArchive;
import tr.com.pelvedor.mobilesecurity.BaseApplication;
import tr.com.pelvedor.mobilesecurity.InstalledApplicationScanActivity;
import tr.com.pelvedor.mobilesecurity.RealTimeThreatDetectActivity;
import tr.com.pelvedor.mobilesecurity.UninstallApplicationActivity;
import tr.com.pelvedor.mobilesecurity.helpers.ElvaLinSettings;

/**
 * Runs the scans of the current screens and services on the engine (ElvaLinModule) and reports
 * them with the broadcasts tr.com.welnoria.pelvedor.scan.* (the current form of
 * app.core.ScanService). Scan types: 1 quick (installed apps), 2 full (storage, then apps),
 * 3 custom (chosen files and folders), 4 a single file (real-time protection, new apps).
 */
public class ScanManager {
    public static volatile ScanManager instance;

    /**
     * Apps from these installers are trusted: they get no install-scan screen.
     */
    public static final Collection<String> installerWhitelist = Arrays.asList("com.android.vending", "com.google.android.feedback");

    public static final String ACTION_PREFIX = "tr.com.welnoria.pelvedor.scan.";

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public volatile boolean scanning;
    public volatile boolean cancelled;
    public long scannedCount, totalCount, threatCount, quarantinedCount;
    /** The thread running the current scan of type 1 to 3; only it counts quarantined files. */
    private volatile Thread scanThread;
    public volatile int elapsedSeconds;
    public long lastProgressTime;
    public Thread timer;
    public Intent installedScanIntent;
    public volatile InstallationResultListener listener;
    /** The last install-scan state sent to the screen, kept for a listener set after it. */
    public volatile int lastStatus = -1;
    public volatile String lastThreat;
    public String lastLaunchedPackage;

    public static ScanManager getInstance() {
        if (instance == null) {
            synchronized (ScanManager.class) {
                if (instance == null) instance = new ScanManager();
            }
        }
        return instance;
    }

    /**
     * Also registers the caller for the engine's database update events.
     */
    public static ScanManager getInstance(IUpdateProcess updateHandler) {
        ScanManager manager = getInstance();
        ElvaLinModule module = manager.getModule();
        if (module != null) module.setUpdateHandler(updateHandler);
        return manager;
    }

    public Context getContext() {
        return BaseApplication.getAppContext();
    }

    /**
     * The engine module; creating it loads the engine and its database.
     */
    public ElvaLinModule getModule() {
        return ElvaLinModule.getInstance(getContext());
    }

    public void ensureInitialized() {
        getModule();
    }

    /**
     * Copies the release number and date of the loaded database into the settings.
     */
    public void refreshDatabaseInfo() {
        ElvaLinModule module = getModule();
        IDatabaseInfo info = module != null && module.getEngine() != null ? module.getEngine().getDatabaseInfo() : null;
        if (info == null) return;
        ElvaLinSettings settings = ElvaLinSettings.getInstance();
        settings.setDatabaseVersion(info.getReleaseNumber());
        settings.setUpdateDate(info.getReleaseDate() * 1000L);
        settings.saveAll();
    }

    public boolean isScanning() {
        return scanning;
    }

    public void setListener(InstallationResultListener listener) {
        this.listener = listener;
        if (listener != null && lastStatus >= 0) listener.onInstallationResult(lastStatus, lastThreat);
    }

    /**
     * Forgets the install-scan screen, so the next install opens a new one.
     */
    public void reset() {
        installedScanIntent = null;
        listener = null;
        lastStatus = -1;
    }

    /**
     * Starts a scan of type 1 to 3 on the engine's scan thread; paths are the custom scan's files
     * and folders. Does nothing while a scan runs.
     */
    public synchronized void startScan(int type, ArrayList<String> paths) {
        ElvaLinModule module = getModule();
        if (scanning || module == null) return;
        scanning = true;
        cancelled = false;
        scannedCount = totalCount = threatCount = quarantinedCount = 0;
        elapsedSeconds = 0;
        lastProgressTime = 0;
        String startTime = DateFormat.getDateTimeInstance().format(new Date());
        send(new Intent(ACTION_PREFIX + "task.start").putExtra("scanType", type));
        timer = new Thread(() -> {
            try {
                while (true) {
                    Thread.sleep(1000);
                    elapsedSeconds++;
                    send(new Intent(ACTION_PREFIX + "duration")
                            .putExtra("duration", TimeFormat.formatDuration(elapsedSeconds))
                            .putExtra("startTime", startTime));
                }
            } catch (InterruptedException ignored) {
            }
        });
        timer.start();
        module.postScanTask(() -> runScan(type, paths));
    }

    /**
     * The scan loop notices the request before its next file and finishes.
     */
    public void stopScan() {
        cancelled = true;
    }

    public final void runScan(int type, List<String> paths) {
        scanThread = Thread.currentThread();
        try {
            List<File> files = new ArrayList<>();
            List<AppInfo> apps = new ArrayList<>();
            if (type == 2 && ElvaLinSettings.getInstance().getScanFileTypes() == 1) {
                files.addAll(FileHelper.findFiles(Environment.getExternalStorageDirectory()));
            }
            if (type == 3 && paths != null) {
                for (String path : paths) {
                    File target = new File(path);
                    if (target.isDirectory()) files.addAll(FileHelper.findFiles(target));
                    else if (target.isFile()) files.add(target);
                }
            }
            if (type == 1 || type == 2) apps = getInstalledApps();
            totalCount = files.size() + apps.size();
            for (File file : files) {
                if (cancelled) return;
                scanFile(type, file.getPath(), null);
            }
            for (AppInfo app : apps) {
                if (cancelled) return;
                scanFile(type, app.getPath(), app);
            }
        } finally {
            scanThread = null;
            finishScan(type);
        }
    }

    public final List<AppInfo> getInstalledApps() {
        List<AppInfo> apps = new ArrayList<>();
        PackageManager pm = getContext().getPackageManager();
        for (ApplicationInfo ai : pm.getInstalledApplications(0)) {
            // System apps and this app itself are left out.
            if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || ai.packageName.equals(getContext().getPackageName())) continue;
            AppInfo app = new AppInfo(ai.packageName, String.valueOf(ai.loadLabel(pm)), ai.sourceDir);
            String installer = pm.getInstallerPackageName(ai.packageName);
            app.setTrustedInstaller(!TextUtils2.isEmpty(installer) && installerWhitelist.contains(installer));
            apps.add(app);
        }
        return apps;
    }

    /**
     * Scans one file (an app's package file when app is set) and applies the threat action.
     * Trusted files are skipped. Returns the threat name, or null when clean.
     */
    public final String scanFile(int type, String path, AppInfo app) {
        String label = app != null ? app.getName() : path;
        if (type != 4 && progressDue()) sendFileProgress("file.begin", label, false);
        String threat = null;
        File file = path != null ? new File(path) : null;
        if (file != null && file.isFile() && file.length() > 0 && !isTrusted(file)) {
            try {
                IFileScanResult result = getModule().scanFile(path, 0);
                if (result != null && result.getResultCode() == 2) {
                    IMalwareSignature signature = result.getMalwareSignature();
                    threat = signature != null ? signature.getMalwareName() : "";
                    String fingerprint = result.getFingerprint();
                    applyThreatAction(file, app, threat, TextUtils2.isEmpty(fingerprint) ? Hashes.fileMd5(file) : fingerprint);
                }
            } catch (Exception e) {
                Log.d("ScanManager", "scan failed: " + path, e);
            }
        }
        if (type != 4) {
            scannedCount++;
            if (threat != null) threatCount++;
            if (threat != null || scannedCount == totalCount || progressDue()) sendFileProgress("file.end", label, threat != null);
        }
        return threat;
    }

    /**
     * Scans one new file or newly installed app at once on the caller's thread, and alerts when it
     * carries a threat. An app's result also goes to its install-scan screen.
     */
    public void scanSingleFile(String path, AppInfo app) {
        String threat = scanFile(4, path, app);
        if (threat != null) {
            // Only app threats go to the app-threat list.
            if (app != null) ElvaLinSettings.getInstance().recordThreat(app, 4, threat, path);
            SecurityDatabase.getInstance().getScanLogTable().insert(new ScanLog(4, 1, 1));
        }
        if (app != null) {
            showThreatActivity(getContext(), app, threat != null ? 2 : 1, threat);
        } else if (threat != null) {
            alert(null, threat, path, new Intent(getContext(), RealTimeThreatDetectActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("isInstalledApp", false)
                    .putExtra("fileName", path)
                    .putExtra("threatName", threat));
        }
    }

    /**
     * Reports an app's install-scan state (-1 scanning, 1 clean, 2 threat) to its screen, which the
     * first report opens; a threat (2) also opens the threat alert, once per package in a row.
     */
    public void showThreatActivity(Context context, AppInfo app, int status, String threat) {
        if (!app.trustedInstaller) {
            if (installedScanIntent == null) {
                installedScanIntent = new Intent(context, InstalledApplicationScanActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .putExtra("applicationName", app.getName())
                        .putExtra("packageName", app.getPackageName())
                        .putExtra("scanResultCode", status);
                context.startActivity(installedScanIntent);
            } else {
                lastThreat = threat;
                lastStatus = status;
                if (listener != null) listener.onInstallationResult(status, threat);
            }
        }
        if (status == 2) {
            alert(app, threat, app.getPath(), new Intent(context, RealTimeThreatDetectActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("isInstalledApp", true)
                    .putExtra("applicationName", app.getName())
                    .putExtra("packageName", app.getPackageName())
                    .putExtra("threatName", threat));
        }
    }

    /**
     * The threat alert: the overlay over other apps where it may be drawn, else its screen.
     */
    public final void alert(AppInfo app, String threat, String path, Intent screen) {
        if (Settings.canDrawOverlays(getContext())) {
            ErrorOverlay.getInstance(getContext()).show(app, threat, path);
        } else {
            launchOnce(app != null ? app.getPackageName() : null, screen);
        }
    }

    /**
     * A screen for the same package as the last one launched is not opened again.
     */
    public final void launchOnce(String packageName, Intent intent) {
        mainHandler.post(() -> {
            if (packageName == null || !packageName.equals(lastLaunchedPackage)) {
                lastLaunchedPackage = packageName;
                getContext().startActivity(intent);
            }
        });
    }

    /**
     * Threat action of the settings: 1 quarantines the file, 2 deletes it; an installed app is
     * offered for uninstall instead. 0 and 3 only report the threat.
     */
    public final void applyThreatAction(File file, AppInfo app, String threat, String fingerprint) {
        int action = ElvaLinSettings.getInstance().getThreatAction();
        if (action != 1 && action != 2) return;
        if (app != null && isPackageInstalled(app.getPackageName())) {
            launchOnce(app.getPackageName(), new Intent(getContext(), UninstallApplicationActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("applicationName", app.getName())
                    .putExtra("packageName", app.getPackageName())
                    .putExtra("threatName", threat));
            return;
        }
        if (action == 2) {
            file.delete();
            return;
        }
        SecurityDatabase.QuarantineTable quarantine = SecurityDatabase.getInstance().getQuarantineTable();
        ProcessInfo record = quarantine.findByPath(file.getPath());
        if (record == null) {
            record = new ProcessInfo(file.getName(), file.getPath(), threat, fingerprint);
            record.setBlocked(true);
            if (app != null) record.setPackageName(app.getPackageName());
            quarantine.insert(record);
        }
        // The original is deleted only once its archive is written.
        if (new ZipArchive().compress(new String[]{file.getPath()}, getArchive(record).getPath())) {
            file.delete();
            if (Thread.currentThread() == scanThread) quarantinedCount++;
        }
    }

    public final File getArchive(ProcessInfo record) {
        File folder = new File(getContext().getFilesDir(), "quarantineFiles");
        folder.mkdirs();
        return new File(folder, record.getId() + ".zip");
    }

    /**
     * Puts a quarantined file back where it was and trusts it, so later scans skip it.
     */
    public void restore(ProcessInfo record) {
        File archive = getArchive(record);
        File original = new File(record.getFilePath());
        if (archive.isFile()) {
            original.getParentFile().mkdirs();
            try {
                new ZipArchive(archive.getPath(), original.getParent() + "/", true).extract(true);
            } catch (IOException e) {
                // A corrupt archive keeps the archive, the row and the quarantine.
                return;
            }
        }
        // The archive, the row and the trust go only once the file is back.
        if (!original.isFile()) return;
        archive.delete();
        SecurityDatabase.getInstance().getQuarantineTable().delete(record);
        SecurityDatabase.getInstance().getWhitelistTable().insert(new ThreatRecord(record.getName(), record.getFilePath(), record.getFingerprint()));
    }

    /**
     * Takes a restored file back into quarantine (undo of a restore).
     */
    public void requarantine(ProcessInfo record) {
        File file = new File(record.getFilePath());
        if (new ZipArchive().compress(new String[]{file.getPath()}, getArchive(record).getPath())) file.delete();
        ThreatRecord trusted = SecurityDatabase.getInstance().getWhitelistTable().find("FilePath", record.getFilePath());
        if (trusted != null) SecurityDatabase.getInstance().getWhitelistTable().delete(trusted);
        SecurityDatabase.getInstance().getQuarantineTable().insert(record);
    }

    /**
     * Drops a quarantined file for good.
     */
    public void delete(ProcessInfo record) {
        getArchive(record).delete();
        SecurityDatabase.getInstance().getQuarantineTable().delete(record);
    }

    public final boolean isTrusted(File file) {
        return SecurityDatabase.getInstance().getWhitelistTable().find("FilePath", file.getPath()) != null;
    }

    public final boolean isPackageInstalled(String packageName) {
        try {
            getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public final boolean progressDue() {
        long now = System.currentTimeMillis();
        if (now - lastProgressTime <= 200) return false;
        lastProgressTime = now;
        return true;
    }

    public final void sendFileProgress(String action, String fileName, boolean threat) {
        send(new Intent(ACTION_PREFIX + action)
                .putExtra("fileName", fileName)
                .putExtra("isThreat", threat)
                .putExtra("scannedObjectsCount", scannedCount)
                .putExtra("foundThreatsCount", threatCount)
                .putExtra("totalObjectsCount", totalCount));
    }

    public final void send(Intent intent) {
        getContext().sendBroadcast(intent.setPackage(getContext().getPackageName()));
    }

    /**
     * Stores the results for the screens, logs the scan and sends task.end.
     */
    public final void finishScan(int type) {
        timer.interrupt();
        ElvaLinSettings settings = ElvaLinSettings.getInstance();
        settings.setObjectsCount(scannedCount);
        settings.setFoundedThreats(threatCount);
        settings.setQuarantinedObjects(quarantinedCount);
        settings.setDuration(elapsedSeconds);
        settings.setLastScanType(type);
        settings.setLastScanTime(System.currentTimeMillis());
        settings.saveAll();
        SecurityDatabase.getInstance().getScanLogTable().insert(new ScanLog(type, scannedCount, threatCount));
        scanning = false;
        send(new Intent(ACTION_PREFIX + "task.end").putExtra("foundThreatsCount", threatCount));
    }
}
