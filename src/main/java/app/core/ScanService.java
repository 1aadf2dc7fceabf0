/*
 * Runs malware scans of installed apps, device storage, a chosen path or a single file, combining
 * a local engine with a cloud hash lookup. startScan picks a scan type (1 installed apps, 2
 * storage plus apps, 3 a path, 4 one file). For types 1 to 3 it builds a one-second timer thread
 * and posts the work to the engine module's task queue. Each item is checked against the whitelist
 * and quarantine stores and then scanned locally; eligible unknown hashes are queued in the static
 * pendingFiles map and sent in batches of up to five. Replies reach responseCallback, which
 * applies verdicts, removes pending entries and finishes a deferred scan once no entries of its
 * type remain. finishScan saves the totals, broadcasts the end and posts the result dialog, while
 * detections go through processScanResult and the configured threat action.
 */
package app.core;

import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.model.FileInfo;
import app.model.ProgressListener;
import app.model.ScanResponse;
import app.model.ScanResult;
import app.model.ScanTarget;
import app.model.StringTriple;
import app.model.TextHolder;

import app.power.WakeLockHolder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import records.FileRecord;
import records.ThreatRecord;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.Buffer;

import com.google.gson.Gson;

import tr.com.pelvedor.mobilesecurity.BaseApplication;
import tr.com.pelvedor.mobilesecurity.InstalledApplicationScanActivity;
import tr.com.pelvedor.mobilesecurity.RealTimeThreatDetectActivity;
import tr.com.pelvedor.mobilesecurity.ScanResultDialog;
import tr.com.pelvedor.mobilesecurity.UninstallApplicationActivity;
import tr.com.pelvedor.mobilesecurity.helpers.ElvaLinSettings;
import com.elvalin.deepblack.ElvaLinModule;
import com.elvalin.deepblack.DeepBlackModule;
import com.elvalin.deepblack.IDatabaseInfo;
import com.elvalin.deepblack.IFileScanResult;
import com.elvalin.deepblack.IPatch;

/**
 * Used as a process-wide singleton through getInstance. Scan state lives in plain public fields
 * shared by the scan task, the timer thread and reply callbacks; only pendingFiles is a concurrent
 * map.
 */
public class ScanService {

    /**
     * Volatile so the unlocked first check in getInstance never sees a reference to a half-built
     * object.
     */
    public static volatile ScanService instance;

    /**
     * Bound to the main looper; the uninstall prompt, threat screen and result dialog are posted
     * through it so they start on the main thread whichever thread reports them.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by startScan from the start time in the default locale's medium date and time style, and
     * sent with every duration broadcast.
     */
    public String startTime = "";
    /**
     * Set by the run methods just before a scan starts and cleared by finishScan; while false,
     * finishScan only releases the wake lock and returns, so repeated finish calls from replies or
     * cancel checks have no further effect.
     */
    public boolean running = false;
    /**
     * Set by completeIfIdle when the local pass ends while cloud replies for the scan type are
     * outstanding; reply handling then calls finishScan as soon as hasNoPendingOfType becomes
     * true. startScan clears it.
     */
    public boolean deferred = false;
    /**
     * Timer thread created by startScan and started by the run methods; it counts elapsedSeconds
     * until finishScan or cancelScan interrupts it.
     */
    public Thread scanThread;
    /**
     * Set by cancelScan and cleared by startScan; the scan loops check it before each item and the
     * reply callback checks it on every reply, each then calling finishScan.
     */
    public boolean cancelled;
    /**
     * Current scan type, 1 to 3, set by the scan entry methods and read by the reply callback;
     * finishScan resets it to 0.
     */
    public int scanType = 0;
    /**
     * Keyed by the MD5 hex string sent to the cloud and looked up lowercased in replies; each
     * ScanTarget's progress field holds the scan type that queued it, which hasNoPendingOfType and
     * removePendingOfType filter on.
     */
    public static Map<String, ScanTarget> pendingFiles;

    /**
     * Package of the last uninstall or threat screen launched, so the same package is not prompted
     * twice in a row; clearLastLaunchedPackage resets it.
     */
    public static String lastLaunchedPackage;

    /**
     * Counters sent in every progress broadcast and saved by finishScan. The scan entry methods
     * zero scannedCount and threatCount and set totalCount; an item sent for a cloud verdict is
     * counted only when its reply arrives or its batch is dropped.
     */
    public long scannedCount;
    public long totalCount;
    public long threatCount;
    /**
     * Time of the last progress broadcast; isProgressDue compares against it to keep progress
     * broadcasts more than 200 ms apart. startScan sets it before types 1 to 3 begin, and
     * isProgressDue needs it set.
     */
    public Date lastProgressTime;

    /**
     * Seconds counted by the timer thread, zeroed by the run methods and passed to the result
     * dialog.
     */
    public int elapsedSeconds;

    /**
     * Intent of the install-scan screen once started; while set, later results go to listener
     * instead of opening a new screen. resetDialogState clears it.
     */
    public Intent installedScanIntent = null;
    public ProgressListener listener;

    /**
     * Installer package names; installed apps whose installer is in this list are marked confirmed
     * in getInstalledAppList, so they get no install-result screen and the reply paths do not
     * upload them as whole files.
     */
    public static List<String> trustedInstallers = new ArrayList<String>(Arrays.asList("com.android.vending", "com.google.android.feedback"));

    /**
     * Shared by every asynchronous cloud call, both hash batches from the scan loops and file
     * uploads from scanFileRemote, so one reply may carry verdicts for up to five pending hashes.
     */
    public Callback<ScanResponse> responseCallback = new Callback<ScanResponse>() {

        // Handles one reply: each verdict is matched to its pending entry by hash, counted, and
        // then whitelisted, escalated to a file upload, or treated as a threat. After each entry
        // is removed, a deferred scan is finished once no entries of its type remain.
        @Override
        public void onResponse(Call<ScanResponse> call, Response<ScanResponse> response) {
            ScanResponse value = response.body();
            // A cancelled scan discards all pending entries of its type instead of applying
            // verdicts; a finishScan after an earlier finish only releases the wake lock.
            if (cancelled) {
                removePendingOfType(scanType);
                finishScan(scanType);
                return;
            }
            if (value == null) {
                // A reply with no body still stands for a batch of up to 5 hashes, so progress
                // moves on by 5, but only while more than 5 items remain. With 100 total and 90
                // scanned it becomes 95; with 96 scanned it stays 96, so the count never passes
                // totalCount. Its entries are dropped, as no verdict will come for them.
                if (totalCount - scannedCount > 5) scannedCount += 5;
                dropPending(call);
                return;
            }
            List<ScanResult> results = value.getFileScanResults();
            for (ScanResult result : results) {

                // Every verdict is counted, even one whose hash is no longer pending.
                scannedCount++;

                // Lookup uses the lowercased hash, so keys must be stored in lowercase to be
                // found.
                String fingerprint = result.md5.toLowerCase();
                ScanTarget pending = pendingFiles.get(fingerprint);
                if (pending != null) {
                    String displayName = null, rawPath = null;
                    // Entries from scanAppList carry the app triple of package, label and path;
                    // entries from scanFileList carry a path, plus a triple only when the file
                    // parsed as an APK.
                    if (pending.info != null) {
                        rawPath = pending.info.getThirdValue();
                        displayName = pending.info.getSecondValue();
                    } else {
                        rawPath = pending.path;
                    }
                    File targetFile = null;
                    if (!TextAndTimeUtils.isEmpty(rawPath))
                        targetFile = new File(rawPath);

                    // Falls back to the file name, or to the raw path when no file could be built,
                    // so broadcasts and records get a label.
                    if (TextAndTimeUtils.isEmpty(displayName))
                        displayName = targetFile != null ? targetFile.getName() : rawPath;

                    if (!result.infected) {
                        // clean file: add it to the whitelist unless it is already known
                        if (result.scanResult == 0) {

                            // Checked by fingerprint and then by path so a file already
                            // whitelisted under either key is not inserted twice.
                            boolean whitelisted = isFingerprintKnown(fingerprint);
                            if (!whitelisted)
                                whitelisted = isFilePathKnown(rawPath);

                            if (!whitelisted) {
                                // add file to whitelist
                                FileRecord whitelistedFile = new FileRecord(displayName, rawPath, fingerprint);
                                whitelistedFile.setHidden(true);
                                DataManager.getInstance().getWhitelist().insert2(whitelistedFile);
                            }
                        } else {
                            // A clean verdict with a nonzero scan result for an unconfirmed app
                            // not yet uploaded triggers an upload of the whole file. done stops
                            // the upload's own verdict from uploading again, the decrement undoes
                            // the count at the top of the loop, and the entry is put back so the
                            // later reply finds it. If the upload cannot start, the file is
                            // counted as finished now.
                            if (!pending.done && pending.info != null && !pending.info.isConfirmed()) {
                                pendingFiles.remove(fingerprint);
                                pending.done = true;
                                if (scanFileRemote(targetFile, pending.info, true)) {
                                    scannedCount--;
                                    pendingFiles.put(fingerprint, pending);
                                    continue;
                                }
                            }
                        }
                        // Goes through the progress throttle, so not every clean file produces a
                        // broadcast; a cancelled scan finishes here instead.
                        notifyFileFinishedBroadcast(scanType, rawPath);
                    } else {
                        threatCount++;
                        // appInfo is passed as null, so handleThreat never turns this into an
                        // uninstall prompt; isInstalling is true, so actions 0, 2 and 3 record the
                        // threat as hidden, and action 2 also deletes the file.
                        processScanResult(rawPath, null, result.threatName, fingerprint, true);
                        sendFileEndBroadcast(scanType, displayName, true);
                    }
                    pendingFiles.remove(fingerprint);
                    if (deferred && hasNoPendingOfType(scanType)) {
                        finishScan(scanType);
                    }
                } else {
                    // No pending entry: the hash was already handled or dropped, so only the count
                    // changes and the finish check still runs.
                    pendingFiles.remove(fingerprint);
                    if (deferred && hasNoPendingOfType(scanType)) {
                        finishScan(scanType);
                    }
                }

            }
        }

        // A failed call brings no verdicts, so its pending entries are removed the same way as for
        // an empty reply, but scannedCount is not advanced.
        @Override
        public void onFailure(Call<ScanResponse> call, Throwable t) {
            t.printStackTrace();
            dropPending(call);
        }
    };

    /**
     * Drops the pending entries of a request that brought no verdicts: the hashes of a hash batch,
     * or the hash of an uploaded file. A deferred scan then finishes once none of its type are left.
     */
    private void dropPending(Call<ScanResponse> call) {
        // Recovers what was sent from the call's own request, since the callback has no other
        // record of which hashes a reply belonged to.
        RequestBody body = call.request().body();
        Buffer sent = new Buffer();
        try {
            // A multipart body comes from scanFileRemote and has one part, the file; the MD5 hex
            // of those bytes, which okio gives in lowercase, matches a key made by hashing the
            // same file.
            if (body instanceof MultipartBody) {
                ((MultipartBody) body).part(0).body().writeTo(sent);
                pendingFiles.remove(sent.md5().hex());
            } else {
                // Any other body is taken to be a hash batch, parsed as a JSON array of strings
                // and removed key by key.
                body.writeTo(sent);
                pendingFiles.keySet().removeAll(Arrays.asList(new Gson().fromJson(sent.readUtf8(), String[].class)));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (deferred && hasNoPendingOfType(scanType)) finishScan(scanType);
    }

    /**
     * Double-checked locking: the unlocked test skips the lock once the instance exists, and the
     * second test inside the lock stops two threads from each constructing one.
     */
    public static ScanService getInstance() {
        if (instance == null) {
            synchronized (ScanService.class) {
                if (instance == null) {
                    instance = new ScanService();
                }
            }
        }
        return instance;
    }

    public ScanService() {
        // pendingFiles is static, so each construction replaces the shared map and drops any
        // pending entries. The scan thread adds entries while replies remove them on the main
        // thread, so the map is a concurrent one.
        pendingFiles = new ConcurrentHashMap<>();
        // Construction loads the engine databases through init, so the first getInstance call does
        // asset copying and engine setup on the calling thread.
        init();
    }

    /**
     * Package names of known EICAR test apps; scanWithEngine reports these as detections without
     * running the engine. Splitting the comma list builds a new mutable list on every call.
     */
    public static ArrayList<String> getEicarPackages() {
        String list = "com.ikarus.ikarustestvirus,com.zoner.android.eicar,com.fsecure.eicar.antivirus.test,com.trustport.mobilesecurity_eicar_test_file,com.androidantivirus.testvirus";
        return new ArrayList<>(Arrays.asList(list.split(",")));
    }

    /**
     * Starts the activity only when pkg differs from the last launched package, then remembers
     * pkg. Launching for A, then A again, starts one activity; A, B, A starts three.
     */
    public static void launchIfNotRepeated(String pkg, Intent intent) {
        if (!TextAndTimeUtils.equalsNullable(lastLaunchedPackage, pkg)) {
            lastLaunchedPackage = pkg;
            BaseApplication.getAppContext().startActivity(intent);
        }
    }

    /**
     * Builds the result dialog from the current counters; type 4 shows one object, one threat and
     * one second regardless of the counters.
     */
    private void showResultDialog(int scanType) {
        long scannedCount2 = scannedCount;
        long threatCount2 = threatCount;
        int elapsedSeconds2 = elapsedSeconds;
        if (scanType == 4) {
            scannedCount2 = 1;
            threatCount2 = 1;
            elapsedSeconds2 = 1;
        }

        Intent dialogIntent = new Intent(BaseApplication.getAppContext(), ScanResultDialog.class);
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dialogIntent.putExtra("foundThreatsCount", threatCount2);
        dialogIntent.putExtra("scanType", scanType);
        dialogIntent.putExtra("scannedObjectsCount", scannedCount2);
        dialogIntent.putExtra("duration", elapsedSeconds2);

        BaseApplication.getAppContext().startActivity(dialogIntent);
    }

    // Scan Type = 1
    private void runQuickScan() {
        // Runs as the task posted by startScan, which must have created scanThread first; running
        // is set before the scan so finishScan acts on it.
        elapsedSeconds = 0;
        running = true;
        scanThread.start();
        scanInstalledApps();
    }

    // Scan Type = 2
    private void runFullScan() {
        // Unlike the quick and custom runs, an exception from the storage scan is caught and ends
        // the scan as type 2.
        elapsedSeconds = 0;
        running = true;
        scanThread.start();
        try {
            scanAllStorage();
        } catch (Exception e) {
            e.printStackTrace();
            finishScan(2);
        }
    }

    // Scan Type = 3
    private void runCustomScan(String path) {
        // scanPath finishes at once for an empty or missing path, so the timer started here is
        // stopped in those cases too.
        elapsedSeconds = 0;
        running = true;
        scanThread.start();
        scanPath(path);
    }

    /**
     * Uploads the whole file for a cloud verdict. Returns false when the file is missing, appInfo
     * is null or an IOException occurs, otherwise true. With async set the reply goes to
     * responseCallback; otherwise the call blocks and the verdicts are applied here, reporting 1
     * for clean and 2 for infected to the install screen.
     */
    public final boolean scanFileRemote(File file, StringTriple appInfo, boolean async) {

        if (!file.exists() || appInfo == null) return false;

        boolean ret = true;
        String mimeType = getMimeType(file);

        RequestBody bodyPart = RequestBody.create(MediaType.parse(mimeType), file);

        if(file.getName().equalsIgnoreCase("Paket Yükleyici_1.6.2_162.apk"))
        {
            Log.d("Pelvedor","we are here");
        }

        MultipartBody.Part uploaded = null;
        try {
            // The file name is URL-encoded as UTF-8 before it goes into the form part, so names
            // with spaces or non-ASCII letters survive the part header.
            uploaded = MultipartBody.Part.createFormData("PelvedorFile", URLEncoder.encode(file.getName(), "utf-8"), bodyPart);
            if (async)
                ApiClient.getApi().submitFile(uploaded).enqueue(responseCallback);
            else {
                Call<ScanResponse> call = ApiClient.getApi().submitFile(uploaded);
                Response<ScanResponse> result = call.execute();
                ScanResponse response2 = result.body();
                if (response2 != null && response2.getFileScanResults() != null) {
                    for (ScanResult res : response2.getFileScanResults()) {
                        // Verdicts without a hash are skipped.
                        if (TextAndTimeUtils.isEmpty(res.md5)) continue;

                        String name = file.getName();
                        String originalPath = file.getAbsolutePath();

                        if (!res.infected) {
                            // A clean verdict reports 1 to the install screen; only scan result 0
                            // also whitelists the file by name, path and hash.
                            showInstalledAppResult(BaseApplication.getAppContext(), appInfo, 1);

                            if (res.scanResult == 0) {

                                // add file to whitelist
                                FileRecord whitelistedFile = new FileRecord(name, originalPath, res.md5);
                                whitelistedFile.setHidden(true);
                                DataManager.getInstance().getWhitelist().insert2(whitelistedFile);
                            }
                        } else {

                            // An infected verdict reports 2, opens the threat screen and applies
                            // the threat action with isInstalling true.
                            showInstalledAppResult(BaseApplication.getAppContext(), appInfo, 2);
                            showThreatActivity(appInfo, res.threatName, originalPath);
                            processScanResult(originalPath, null, res.threatName, res.md5, true);
                        }

                    }
                } else {
                    // An empty reply or one without results is reported as clean.
                    showInstalledAppResult(BaseApplication.getAppContext(), appInfo, 1);
                }
            }
        } catch (IOException e) {
            ret = false;
            // A synchronous failure still reports 1 so the install screen receives a result.
            if (!async) showInstalledAppResult(BaseApplication.getAppContext(), appInfo, 1);
        }

        return ret;
    }

    /**
     * Compresses the threat's file into quarantineFiles under the app files directory, named by
     * threat id with a .zip suffix, creating the folder if needed; the original is deleted only
     * when compression reports success, so a failed archive leaves the file in place.
     */
    public final void quarantineThreat(ThreatRecord threat) {
        ZipArchive zipArchive = new ZipArchive();
        ContextWrapper cw = new ContextWrapper(BaseApplication.getAppContext());
        File directory = cw.getFilesDir();
        File archiveFolder = new File(directory.getPath() + "/quarantineFiles");
        if (!archiveFolder.isDirectory())
            archiveFolder.mkdirs();

        if (zipArchive.compress(new String[]{threat.getFilePath()}, String.format("%s/%s.zip", archiveFolder, threat.getId()))) {
            File tmpFile = new File(threat.getFilePath());
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
        }
    }

    /**
     * Records a blocked threat and optionally quarantines its file. When quarantining an app that
     * is still installed, the user is asked to uninstall it instead and nothing is recorded.
     */
    public final void handleThreat(StringTriple appInfo, String threatName, String fingerprint, File file, boolean hidden, boolean quarantineFile) {
        if (quarantineFile && appInfo != null && isPackageInstalled(appInfo.getFirstValue())) {
            showUninstallPrompt(appInfo, threatName);
            return;
        }

        ThreatRecord threat = new ThreatRecord(file.getName(), file.getPath(), threatName, fingerprint);
        threat.setHidden(hidden);
        threat.setBlocked(true);
        // Exclusion here means the quarantine store already holds this fingerprint or path, so a
        // threat seen again is not inserted a second time; the file is still quarantined when
        // asked.
        boolean excluded = isFingerprintExcluded(fingerprint);
        // excluded threats are not added to the quarantine database
        if (!excluded && !isFilePathExcluded(file.getPath())) {
            DataManager.getInstance().getQuarantine().insert2(threat);
        }

        if (quarantineFile) {
            quarantineThreat(threat);
        }
    }

    /**
     * Applies the configured threat action to one detection; isInstalling is true for cloud
     * verdicts, quarantine matches and install checks, while local engine hits pass false. Any
     * exception is logged and swallowed so a failed action does not stop the scan loop.
     */
    public final void processScanResult(String originalPath, StringTriple appInfo, String threatName, String fingerprint, boolean isInstalling) {
        try {
            AppSettings settings = AppSettings.getInstance();

            if (TextAndTimeUtils.isEmpty(originalPath)) return;


            File file = new File(originalPath);

            // Action 0 or 3 records a hidden threat only for isInstalling detections. Action 1
            // records a visible threat and quarantines the file, or prompts uninstall for an
            // installed app. Action 2 records hidden when isInstalling, otherwise prompts
            // uninstall and stops when the app is installed; in the remaining cases it deletes the
            // file. Any other value does nothing.
            switch (settings.getThreatAction()) {
                case 0:
                case 3:
                    if (isInstalling) handleThreat(appInfo, threatName, fingerprint, file, true, false);
                    break;
                case 1:
                    handleThreat(appInfo, threatName, fingerprint, file, false, true);

                    break;
                case 2:
                    if (isInstalling) {
                        handleThreat(appInfo, threatName, fingerprint, file, true, false);
                    } else if (appInfo != null && isPackageInstalled(appInfo.getFirstValue())) {
                        showUninstallPrompt(appInfo, threatName);
                        return;
                    }
                    if (file.exists()) {
                        file.delete();
                    }
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the uninstall screen intent and posts its launch to the main thread through
     * launchIfNotRepeated, so the prompt is skipped when the same package was the last one
     * launched.
     */
    public final void showUninstallPrompt(StringTriple appInfo, String threatName) {
        String packageName = appInfo.getFirstValue();
        final Intent intent = new Intent(BaseApplication.getAppContext(), UninstallApplicationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("applicationName", appInfo.getSecondValue());
        intent.putExtra("packageName", packageName);
        intent.putExtra("threatName", threatName);

        mainHandler.post(() -> {

            launchIfNotRepeated(packageName, intent);

        });

    }

    /**
     * Removes every pending entry queued by the given scan type and leaves other types' entries;
     * used when a reply arrives for a cancelled scan.
     */
    public final void removePendingOfType(int type) {
        List<String> remove = new ArrayList<>();

        // Keys are collected first and removed afterwards.
        Iterator iterator = pendingFiles.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ScanTarget> pair = (Map.Entry) iterator.next();
            if (pair.getValue().progress == type) remove.add(pair.getKey());
        }

        for (String key : remove) {
            pendingFiles.remove(key);
        }
    }

    /**
     * Clears the install-screen intent and listener so the next showInstalledAppResult opens a new
     * screen rather than reporting to an old listener.
     */
    public void resetDialogState() {
        installedScanIntent = null;
        listener = null;
    }

    /**
     * Allows the given package to be prompted again, but only if it is the one last launched;
     * another package's value is left unchanged.
     */
    public void clearLastLaunchedPackage(String pkg) {
        if (TextAndTimeUtils.equalsNullable(lastLaunchedPackage, pkg)) {
            lastLaunchedPackage = "";
        }
    }

    // Finish the scan unless cloud results of this type are still pending
    public final void completeIfIdle(int scanType) {
        if (!hasNoPendingOfType(scanType)) {
            deferred = true; // finished when the pending results arrive
            return;
        }

        finishScan(scanType);
    }


    // Get device storage path (2)
    public final ArrayList<String> getStoragePaths() {
        // Without SECONDARY_STORAGE only primary external storage is returned. With it set, the
        // root "/" comes first, then each colon-separated entry: "/mnt/a:/mnt/b" gives "/",
        // "/mnt/a", "/mnt/b". A value made only of colons splits to an empty array and yields an
        // empty list.
        ArrayList<String> storagePaths = new ArrayList<>();

        String externalStorages = System.getenv("SECONDARY_STORAGE");
        if (TextAndTimeUtils.isEmpty(externalStorages)) {
            storagePaths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        } else {
            String[] extDirs = externalStorages.split(":");
            // add the root directory as first item.
            if (extDirs.length > 0) {
                storagePaths.add("/");
                // add external directories
                Collections.addAll(storagePaths, extDirs);
            }

        }

        return storagePaths;
    }

    /**
     * Reads package data only for existing regular files with a non-empty, non-media MIME type;
     * anything else gets an empty FileInfo. A failure while parsing falls back to a FileInfo built
     * from the file alone.
     */
    public final FileInfo parsePackageFile(File tmpFile, String mimeType) {
        FileInfo fileInfo;

        if (tmpFile.exists() && tmpFile.isFile() && !TextAndTimeUtils.isEmpty(mimeType) && isNonMediaType(mimeType)) {
            try {
                PackageInfo pack = BaseApplication.getAppContext().getPackageManager().getPackageArchiveInfo(tmpFile.getAbsolutePath(), 0);
                fileInfo = new FileInfo(tmpFile, pack);
            } catch (Exception ex) {
                fileInfo = new FileInfo(tmpFile);
            }

        } else {
            fileInfo = new FileInfo();
        }
        return fileInfo;
    }


    /**
     * Lists non-system apps other than this one as package name, label and APK path triples, each
     * marked confirmed when its installer is in trustedInstallers; an unknown installer leaves it
     * unconfirmed.
     */
    public final ArrayList<StringTriple> getInstalledAppList() {
        ArrayList<StringTriple> installedApps = new ArrayList<>();

        List<ApplicationInfo> packages = BaseApplication.getAppContext().getPackageManager().getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && !TextAndTimeUtils.equalsNullable(packageInfo.packageName, BaseApplication.getAppContext().getPackageName())) {

                StringTriple info = new StringTriple(packageInfo.packageName, (String) packageInfo.loadLabel(BaseApplication.getAppContext().getPackageManager()), packageInfo.sourceDir);

                String installer = BaseApplication.getAppContext().getPackageManager().getInstallerPackageName(packageInfo.packageName);
                info.setConfirmed(!TextAndTimeUtils.isEmpty(installer) && trustedInstallers.contains(installer));

                installedApps.add(info);
            }
        }

        return installedApps;
    }

    /**
     * The type comes from the lowercased file extension through MimeTypeMap; an unknown or missing
     * extension gives the empty string rather than null, which isNonMediaType treats as non-media.
     */
    public final String getMimeType(File file) {
        String mimeType;
        Uri uri = Uri.fromFile(file);
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            ContentResolver cr = BaseApplication.getAppContext().getContentResolver();
            mimeType = cr.getType(uri);
        } else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            mimeType = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(fileExtension.toLowerCase());
        }
        if (mimeType == null) mimeType = "";
        return mimeType;
    }

    /**
     * True when the package manager knows the package; a NameNotFoundException means it is not
     * installed.
     */
    public final boolean isPackageInstalled(String packageName) {
        PackageManager pm = BaseApplication.getAppContext().getPackageManager();
        boolean installed = false;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * True when no pending entry carries this scan type, including when the map is empty; the loop
     * stops at the first match.
     */
    public final boolean hasNoPendingOfType(int scanType) {
        boolean pending = false;

        Iterator iterator = pendingFiles.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ScanTarget> pair = (Map.Entry) iterator.next();
            if (pair.getValue().progress == scanType) {
                pending = true;
                break;
            }
        }

        return !pending;
    }

    /**
     * Quarantine lookup by fingerprint; handleThreat uses it to avoid duplicate records.
     */
    public final boolean isFingerprintExcluded(String fingerprint) {
        boolean excluded;

        excluded = DataManager.getInstance().getQuarantine().contains("Fingerprint", fingerprint);

        return excluded;
    }

    /**
     * Quarantine lookup by path, the second check handleThreat makes before inserting.
     */
    public final boolean isFilePathExcluded(String path) {
        boolean excluded;

        excluded = DataManager.getInstance().getQuarantine().contains("FilePath", path);

        return excluded;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Rejects only image, audio, text and video types: an APK type or the empty string counts as
     * non-media, while image/png does not.
     */
    public final boolean isNonMediaType(String mimeType) {
        return !mimeType.startsWith("image/") &&
                !mimeType.startsWith("audio/") &&
                !mimeType.startsWith("text/") &&
                !mimeType.startsWith("video/");
    }

    /**
     * Applies an engine update patch: opens patch.manifest in patchDir, rejects it when either
     * version reads as zero, then passes workDir and newExecutablePath to the patch's apply. Each
     * failed step logs and returns false.
     */
    public boolean applyPatch(String workDir, String patchDir, String newExecutablePath) {

        IPatch patch = DeepBlackModule.createInstance(IPatch.IID, IPatch.class);
        if (patch == null) {
            Log.d("Patch", "Can  not get patch model");
            return false;
        }

        boolean isOpened = patch.open(patchDir + "/" + "patch.manifest");
        if (!isOpened) {

            Log.d("Patch", "Can not open patch manifest");
            return false;
        }
        long srcVer = patch.getSourceVersion();
        long dstVer = patch.getTargetVersion();
        Log.d("Patch", String.format("Source Version         : %1$s", srcVer));
        Log.d("Patch", String.format("Target Version         : %1$s", dstVer));
        if (srcVer == 0 || dstVer == 0) {
            Log.d("Patch", "Can not read versions");
            return false;
        }

        Log.d("Patch", "Patch starting");
        boolean isSucceeded = patch.apply(workDir, newExecutablePath);
        if (!isSucceeded) {
            Log.d("Patch", "Can not apply patch");
            return false;
        }
        Log.d("Patch", "Patch succeeded");

        return true;
    }

    /**
     * Whitelist lookup by fingerprint; a hit lets the scan loops count the item without the engine
     * or cloud.
     */
    public final boolean isFingerprintKnown(String fingerprint) {
        boolean whitelisted = DataManager.getInstance().getWhitelist().contains("Fingerprint", fingerprint);
        return whitelisted;
    }

    // InitializeDatabases
    public final void init() {
        // Loads without resetting the engine module first.
        loadDatabases(false);
    }

    /**
     * Whitelist lookup by path, checked by the scan loops before any hashing so known files are
     * not read.
     */
    public final boolean isFilePathKnown(String path) {
        boolean whitelisted = DataManager.getInstance().getWhitelist().contains("FilePath", path);
        return whitelisted;
    }

    /**
     * Copies the bundled db assets into the database folder under the app files directory and
     * initializes the engine from there; force resets the engine module first. After a successful
     * start, a changed database release clears the quarantine and whitelist stores and the
     * versions are saved; on failure an update check is requested.
     */
    public void loadDatabases(boolean force) {
        String appVersion = "";
        boolean result = true;
        if (force)
            ElvaLinModule.resetInstance(null);

        ElvaLinModule module = ElvaLinModule.getInstance(BaseApplication.getAppContext());
        PackageInfo pi = null;
        try {
            pi = BaseApplication.getAppContext().getPackageManager().getPackageInfo(BaseApplication.getAppContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (pi != null)
            appVersion = pi.versionName;

        ContextWrapper cw = new ContextWrapper(BaseApplication.getAppContext());
        File directory = cw.getFilesDir();

        File databasesFolder = new File(directory.getPath() + "/database");
        if (!databasesFolder.isDirectory())
            databasesFolder.mkdirs();

        AssetManager assetManager = BaseApplication.getAppContext().getAssets();
        try {
            for (String filename : assetManager.list("db")) {

                // A file is copied unless the stored app version equals the installed one and the
                // target already exists, so an app upgrade or a missing file recopies it. Because
                // the app version is saved only after a successful start, a failed start copies
                // everything again next time.
                if (!(TextAndTimeUtils.equalsNullable(appVersion, AppSettings.getInstance().getVersion()) && new File(databasesFolder.getPath() + "/" + filename).exists())) {
                    InputStream assetFile = assetManager.open("db/" + filename);
                    byte[] buffer = new byte[assetFile.available()];
                    assetFile.read(buffer);
                    FileOutputStream fos = new FileOutputStream(databasesFolder.getPath() + "/" + filename);
                    BufferedOutputStream bos = new BufferedOutputStream(fos);
                    bos.write(buffer);
                    bos.close();
                    assetFile.close();
                }
            }
        } catch (IOException e) {
            // A copy failure returns before initialization, so no engine start or version update
            // happens in this call.
            e.printStackTrace();
            return;
        }

        try {
            result = module.initialize(databasesFolder.getAbsolutePath());
        } catch (Exception e) {
            result = false;
        }
        if (result) {
            Log.d("PELVEDOR", "Initialization ok");


            IDatabaseInfo dbInfo = module.getEngine().getDatabaseInfo();
            if (dbInfo != null) {
                final long databaseVersion = dbInfo.getReleaseNumber();
                // When the release number changes, both stores are emptied so earlier whitelist
                // and quarantine matches no longer cut scans short.
                if (databaseVersion != AppSettings.getInstance().getDatabaseVersion()) {
                    DataManager.getInstance().getQuarantine().clear();
                    DataManager.getInstance().getWhitelist().clear();
                }
                AppSettings.getInstance().setDatabaseVersion(databaseVersion);

                AppSettings.getInstance().setUpdateDate(dbInfo.getReleaseDate());
                Log.d("PELVEDOR", "Version = " + databaseVersion);
            }
            AppSettings.getInstance().setVersion(appVersion);
            AppSettings.getInstance().save();
        } else {
            Log.d("PELVEDOR", "Initialization failed");
            UpdateManager.getInstance().checkUpdate(true);
        }
    }

    /**
     * True once more than 200 ms have passed since lastProgressTime; it does not update the time,
     * so callers set lastProgressTime when they broadcast.
     */
    public final boolean isProgressDue() {
        return (new Date().getTime() - lastProgressTime.getTime()) > 200;
    }

    /**
     * Broadcasts the item about to be scanned with the current counters; scanWithEngine sends it
     * only when isProgressDue allows.
     */
    public final void broadcastFileBegin(String name) {
        Intent str = new Intent("tr.com.welnoria.pelvedor.scan.file.begin");
        str.putExtra("fileName", name); // filename
        str.putExtra("scannedObjectsCount", scannedCount);
        str.putExtra("foundThreatsCount", threatCount);
        str.putExtra("totalObjectsCount", totalCount);

        BaseApplication.getAppContext().sendBroadcast(str);
    }

    /**
     * A finished clean file, reported through the same throttle as threats.
     */
    public final void notifyFileFinishedBroadcast(int scanType, String file) {
        sendFileEndBroadcast(scanType, file, false);
    }

    /**
     * On a cancelled scan this finishes the scan instead of broadcasting. Otherwise the counters
     * go out only after more than 200 ms since the last progress broadcast, so files ending 50 ms
     * apart produce one broadcast in five; the fake flag does not change what is sent.
     */
    public final void sendFileEndBroadcast(int scanType, String file, boolean fake) {
        if (cancelled) {
            finishScan(scanType);
            return;
        }

        if (isProgressDue()) {
            lastProgressTime = new Date();
            Intent str = new Intent("tr.com.welnoria.pelvedor.scan.file.end");
            str.putExtra("fileName", file); // filename
            str.putExtra("scannedObjectsCount", scannedCount);
            str.putExtra("foundThreatsCount", threatCount);
            str.putExtra("totalObjectsCount", totalCount);
            BaseApplication.getAppContext().sendBroadcast(str);

        }
    }

    /**
     * Ends a running scan: stops the timer, saves the counters and scan type in both settings
     * stores, broadcasts the end with the threat count and posts the result dialog to the main
     * thread.
     */
    public final void finishScan(int type) {
        // Released before the running check so a call on an already finished scan still lets go of
        // the wake lock.
        WakeLockHolder.releaseWakeLock();

        if (!running) return;

        scanThread.interrupt();
        running = false;

        // scanType returns to 0 so later replies refer to no active type.
        scanType = 0;
        AppSettings settings = AppSettings.getInstance();
        settings.setObjectsCount(scannedCount);
        settings.setFoundedThreats(threatCount);
        settings.setLastScanType(type);
        settings.save();
        // The scan page reads the totals from ElvaLinSettings.
        ElvaLinSettings shown = ElvaLinSettings.getInstance();
        shown.setObjectsCount(scannedCount);
        shown.setFoundedThreats(threatCount);
        shown.setLastScanType(type);
        shown.saveAll();

        Intent str = new Intent("tr.com.welnoria.pelvedor.scan.task.end");
        str.putExtra("foundThreatsCount", threatCount);

        BaseApplication.getAppContext().sendBroadcast(str);

        postResultDialog(type);
    }

    // Scan Type = 3: a single file or every file below a directory
    public final void scanPath(String path) {
        // scanType is set before the early exits so replies and finishScan see type 3. Empty or
        // missing paths and empty directories finish at once; a directory of 12 files sets
        // totalCount to 12, a single file sets it to 1, and the scan then waits for outstanding
        // cloud replies through completeIfIdle.
        scanType = 3;
        if (TextAndTimeUtils.isEmpty(path)) {
            finishScan(3);
            return;
        }

        scannedCount = 0;
        threatCount = 0;
        ArrayList<File> files = new ArrayList<>();
        File target = new File(path);
        if (!target.exists()) {
            finishScan(3);
            return;
        }

        if (target.isDirectory()) {
            files = FileHelper.findFiles(target);
            if ((totalCount = files.size()) == 0) {
                finishScan(3);
                return;
            }
        } else {
            totalCount = 1;
            files.add(target);
        }

        scanFileList(files, 3);
        completeIfIdle(3);
    }

    /**
     * Announces the start with the scan type; startScan sends it before posting the task.
     */
    public final void broadcastScanStart(int type) {
        Intent str = new Intent("tr.com.welnoria.pelvedor.scan.task.start");
        str.putExtra("scanType", type);
        BaseApplication.getAppContext().sendBroadcast(str);
    }

    // Scan Type = 2
    public final void scanAllStorage() {
        // Full scan: installed apps plus, when the file-type setting is 1, every file under the
        // storage roots. Files are scanned first, and the app pass runs only if the file pass was
        // not cancelled.
        scannedCount = 0;
        threatCount = 0;
        scanType = 2;
        ArrayList<StringTriple> installedApps = getInstalledAppList();


        ArrayList<File> allFiles = new ArrayList<>();
        ArrayList<File> fileList = new ArrayList<>();

        if (AppSettings.getInstance().getScanFileTypes() == 1) {
            for (String storage : getStoragePaths()) {


                File storageLocation = new File(storage);
                if (storageLocation.exists())
                    fileList.addAll(FileHelper.findFiles(storageLocation));
            }
        }

        if (!fileList.isEmpty()) {

            // The root "/" and the secondary storage paths can list the same file twice, so files
            // are keyed by absolute path and the first one found is kept; the scan order then
            // follows the map's iteration order rather than discovery order.
            ConcurrentHashMap<String, File> filtered = new ConcurrentHashMap<>();
            {

                for (int i = 0; i < fileList.size(); i++) {
                    filtered.putIfAbsent(fileList.get(i).getAbsolutePath(), fileList.get(i));
                }
            }

            for (Map.Entry<String, File> entry : filtered.entrySet()) {
                allFiles.add(filtered.get(entry.getKey()));
            }


        }

        // Example: 40 apps and 1,000 distinct files give a totalCount of 1,040.
        totalCount = installedApps.size() + allFiles.size();

        // scanFileList returns false only when cancelled, after it has already finished the scan;
        // with no files the app pass runs directly.
        if ((allFiles.size() > 0 && scanFileList(allFiles, 2)) || allFiles.size() <= 0) {
            scanAppList(installedApps, 2);
            completeIfIdle(2);
        }

    }

    /**
     * Scans installed apps' APKs. Each is counted without scanning when whitelisted by path or
     * hash, counted as a threat when quarantine already lists it, and otherwise scanned by the
     * engine. When the engine result is 1, cloud scan is on, the app was hashable and the device
     * is online, its hash is queued for a cloud verdict instead of being counted.
     */
    public final void scanAppList(ArrayList<StringTriple> installedApps, int type) {

        boolean cloudScan = AppSettings.getInstance().isCloudScan();
        ArrayList<String> upload = new ArrayList<>();


        for (StringTriple filePath : installedApps) {

            if (cancelled) {
                finishScan(type);
                return;
            }

            File tmpFile = new File(filePath.getThirdValue());

            // Missing or empty APKs count as scanned without any broadcast.
            if (!tmpFile.exists() || tmpFile.length() == 0) {
                scannedCount++;
                continue;
            }

            boolean isUnknown;
            String mimeType, fingerprint = "";

            mimeType = getMimeType(tmpFile);
            long fileSize = tmpFile.length();

            boolean isWhitelisted = isFilePathKnown(tmpFile.getAbsolutePath());

            // Here isMalicious marks APKs not to hash: over 15 MiB or of a media type. A 20 MiB
            // APK is not hashed, goes to the quarantine path lookup and the engine, and is never
            // sent to the cloud.
            boolean isMalicious = fileSize > 15 * 1024 * 1024 || !isNonMediaType(mimeType);
            if (isWhitelisted || isMalicious)

                isUnknown = !isWhitelisted;
            else {
                fingerprint = Hashes.fileMd5(tmpFile);
                isUnknown = !isFingerprintKnown(fingerprint);
            }

            if (isUnknown) {
                ThreatRecord threatRecord = null;
                // Quarantine is searched by path, then by hash when one was computed; a hit skips
                // the engine and applies the threat action with the stored name and fingerprint.
                threatRecord = DataManager.getInstance().getQuarantine().findByPath(tmpFile.getAbsolutePath());
                if (threatRecord == null && !TextAndTimeUtils.isEmpty(fingerprint)) {
                    threatRecord = DataManager.getInstance().getQuarantine().findByFingerprint(fingerprint);
                }
                if (threatRecord != null) {
                    scannedCount++;
                    ++threatCount;
                    processScanResult(filePath.getThirdValue(), filePath, threatRecord.getThreatName(), threatRecord.getFingerprint(), true);

                } else {
                    TextHolder scanResult = scanWithEngine(type, filePath.getThirdValue(), filePath);
                    // Only an engine result of 1 is sent on; the engine's fingerprint is used when
                    // present, otherwise the APK is hashed here.
                    if (scanResult.getCount() == 1 && cloudScan && !isMalicious && NetworkUtil.isConnected()) {
                        String fileMd5 = scanResult.getText();
                        if (TextAndTimeUtils.isEmpty(fileMd5)) fileMd5 = Hashes.fileMd5(tmpFile);

                        upload.add(fileMd5);

                        ScanTarget pendingFile = new ScanTarget();
                        pendingFile.info = filePath;
                        pendingFile.progress = type;
                        pendingFiles.put(fileMd5, pendingFile);

                        // Every fifth queued hash sends the batch and starts a new one: 12
                        // eligible apps send two batches of five here and two hashes in the final
                        // flush.
                        if (upload.size() >= 5) {
                            ApiClient.getApi().submitFileHashes(upload).enqueue(responseCallback);
                            upload.clear();
                        }
                    } else
                        scannedCount++;
                }
            } else {
                scannedCount++;
            }
        }


        // Flushes the last partial batch of fewer than 5 hashes. Offline, the batch is not sent:
        // its entries are dropped and its apps count as scanned.
        if (!upload.isEmpty() && cloudScan && NetworkUtil.isConnected()) {
            ApiClient.getApi().submitFileHashes(upload).enqueue(responseCallback);
            upload.clear();
        } else {
            pendingFiles.keySet().removeAll(upload);
            scannedCount += upload.size();
        }
    }

    /**
     * Scans a list of files for scan types 2 and 3 with the same whitelist, quarantine, engine and
     * cloud steps as scanAppList, with per-file progress broadcasts. Returns false only when
     * cancelled, after finishing the scan; otherwise true.
     */
    public final boolean scanFileList(ArrayList<File> allFiles, int type) {

        if (cancelled) {
            finishScan(type);
            return false;
        }

        boolean cloudScan = AppSettings.getInstance().isCloudScan();
        ArrayList<String> upload = new ArrayList<>();
        for ( File tmpFile : allFiles) {

            if (cancelled) {
                finishScan(type);
                return false;
            }

            if (!tmpFile.exists() || tmpFile.length() == 0) {
                scannedCount++;
                notifyFileFinishedBroadcast(type, tmpFile.getAbsolutePath());
                continue;
            }

            boolean isUnknown;
            String mimeType, fingerprint = "";

            mimeType = getMimeType(tmpFile);
            long fileSize = tmpFile.length();

            FileInfo pack = parsePackageFile(tmpFile, mimeType);
            // Here isMalicious marks files worth hashing and sending: non-media files up to 4 MiB,
            // or APKs up to 15 MiB. A 10 MiB APK qualifies and a 10 MiB PDF does not; a
            // non-qualifying file that is not whitelisted is scanned by the engine only.
            boolean isMalicious = (fileSize <= (1024 * 1024 * 4) && isNonMediaType(mimeType)) ||
                    (fileSize <= (1024 * 1024 * 15) && pack.isApk());

            boolean isWhitelisted = isFilePathKnown(tmpFile.getAbsolutePath());
            if (isWhitelisted || !isMalicious)

                isUnknown = !isWhitelisted;
            else {
                fingerprint = Hashes.fileMd5(tmpFile);
                isUnknown = !isFingerprintKnown(fingerprint);
            }

            if (isUnknown) {
                ThreatRecord threatRecord = null;
                threatRecord = DataManager.getInstance().getQuarantine().findByPath(tmpFile.getAbsolutePath());
                if (threatRecord == null && !TextAndTimeUtils.isEmpty(fingerprint)) {
                    threatRecord = DataManager.getInstance().getQuarantine().findByFingerprint(fingerprint);
                }
                if (threatRecord != null) {
                    scannedCount++;
                    ++threatCount;
                    // A quarantine hit is counted and broadcast as a threat before the action
                    // runs.
                    sendFileEndBroadcast(type, tmpFile.getAbsolutePath(), true);
                    processScanResult(tmpFile.getAbsolutePath(), null, threatRecord.getThreatName(), threatRecord.getFingerprint(), true);

                } else {
                    TextHolder scanResult = scanWithEngine(type, tmpFile.getAbsolutePath(), null);
                    if (scanResult.getCount() == 1 && cloudScan && isMalicious && NetworkUtil.isConnected()) {
                        String fileMd5 = scanResult.getText();
                        if (TextAndTimeUtils.isEmpty(fileMd5)) fileMd5 = Hashes.fileMd5(tmpFile);

                        upload.add(fileMd5);

                        ScanTarget pendingFile = new ScanTarget();
                        pendingFile.path = tmpFile.getAbsolutePath();
                        pendingFile.progress = type;

                        // An APK also carries its package triple so a reply with a nonzero clean
                        // result can upload the whole file.
                        if (pack.isApk())
                            pendingFile.info = new StringTriple(pack.getPackageName(), pack.getName(), pack.getPath());
                        pendingFiles.put(fileMd5, pendingFile);

                        if (upload.size() >= 5) {
                            ApiClient.getApi().submitFileHashes(upload).enqueue(responseCallback);
                            upload.clear();
                        }
                    } else
                        scannedCount++;
                }
            } else {
                scannedCount++;
                notifyFileFinishedBroadcast(type, tmpFile.getAbsolutePath());
            }
        }

        // Offline, the last batch is dropped as in scanAppList.
        if (!upload.isEmpty() && cloudScan && NetworkUtil.isConnected()) {
            ApiClient.getApi().submitFileHashes(upload).enqueue(responseCallback);
            upload.clear();
        } else {
            pendingFiles.keySet().removeAll(upload);
            scannedCount += upload.size();
        }

        return true;
    }

    /**
     * Quick scan over every app from getInstalledAppList; totalCount is the number of apps, and
     * the scan waits for cloud replies through completeIfIdle.
     */
    public final void scanInstalledApps() {

        scannedCount = 0;
        threatCount = 0;
        ArrayList<StringTriple> data = getInstalledAppList();
        totalCount = data.size();
        scanType = 1;
        scanAppList(data, 1);
        completeIfIdle(1);
    }

    /**
     * Type 4 scan of a file with no package attached, so the install-result screen is never shown,
     * though a threat screen still can be.
     */
    public void scanSingleFile(String filePath) {
        scanFileEntry(filePath, null);
    }

    /**
     * Type 4 check of one file on the caller's thread, without the timer: quarantine match, engine
     * scan, then a blocking cloud hash lookup. Results go to the install-result screen (0 missing
     * file, 1 clean or undecided, 2 infected) and threats open the threat screen.
     */
    public void scanFileEntry(String filePath, StringTriple packageInfo) {

        final int lastScanType = 4;

        File tmpFile = new File(filePath);

        if (!tmpFile.exists() || tmpFile.length() == 0) {
            showInstalledAppResult(BaseApplication.getAppContext(), packageInfo, 0);
            return;
        }

        boolean isUnknown;
        String mimeType, fingerprint = "";

        mimeType = getMimeType(tmpFile);
        long fileSize = tmpFile.length();

        // Hash and cloud checks apply to files up to 4 MiB, or up to 15 MiB when a package is
        // attached: a 10 MiB APK being installed qualifies, the same file scanned alone does not.
        boolean isMalicious = (packageInfo != null && fileSize <= (15 * 1024 * 1024)) ||
                (fileSize <= (1024 * 1024 * 4));

        boolean isWhitelisted = isFilePathKnown(tmpFile.getAbsolutePath());
        if (isWhitelisted || !isMalicious)

            isUnknown = !isWhitelisted;
        else {
            isUnknown = true;
            // Media files in range are never hashed, so they stay unknown and reach the engine,
            // but are not sent to the cloud.
            if (isNonMediaType(mimeType)) {
                fingerprint = Hashes.fileMd5(tmpFile);
                isUnknown = !isFingerprintKnown(fingerprint);
            }
        }

        if (isUnknown) {
            ThreatRecord threatRecord = null;
            threatRecord = DataManager.getInstance().getQuarantine().findByPath(tmpFile.getAbsolutePath());
            if (threatRecord == null && !TextAndTimeUtils.isEmpty(fingerprint))
                threatRecord = DataManager.getInstance().getQuarantine().findByFingerprint(fingerprint);


            if (threatRecord != null) {
                showThreatActivity(packageInfo, threatRecord.getThreatName(), filePath);
            } else {
                TextHolder scanResult = scanWithEngine(lastScanType, filePath, packageInfo);
                // Only file result codes 0 and 1 go on to the cloud; any other code ends here with
                // no further result, while an engine detection has already been shown by
                // scanWithEngine.
                if (scanResult.getCount() == 1 || scanResult.getCount() == 0) {
                    if (isMalicious && isNonMediaType(mimeType) && NetworkUtil.isConnected()) {
                        String fileMd5 = scanResult.getText();
                        if (TextAndTimeUtils.isEmpty(fileMd5)) {
                            fileMd5 = Hashes.fileMd5(tmpFile);
                        }
                        // With no hash at all nothing is reported.
                        if (TextAndTimeUtils.isEmpty(fileMd5)) return;

                        ArrayList<String> data = new ArrayList<>();
                        data.add(fileMd5);

                        try {
                            Call<ScanResponse> call = ApiClient.getApi().submitFileHashes(data);
                            // execute blocks this thread until the reply arrives; any exception,
                            // including a network failure, reports 1 in the catch below.
                            Response<ScanResponse> result = call.execute();
                            ScanResponse response = result.body();
                            if (response != null && response.getFileScanResults() != null) {
                                for (ScanResult res : response.getFileScanResults()) {
                                    String name = tmpFile.getName();

                                    if (!res.infected) {
                                        if (res.scanResult == 0) {

                                            showInstalledAppResult(BaseApplication.getAppContext(), packageInfo, 1);

                                            // add file to whitelist
                                            FileRecord whitelistedFile = new FileRecord(name, filePath, fileMd5);
                                            whitelistedFile.setHidden(true);
                                            DataManager.getInstance().getWhitelist().insert2(whitelistedFile);
                                        } else {
                                            // A nonzero clean result on an unconfirmed package
                                            // falls back to uploading the file and waiting for
                                            // that verdict.
                                            if (packageInfo != null && !packageInfo.isConfirmed()) {
                                                scanFileRemote(tmpFile, packageInfo, false);
                                            }
                                        }
                                    } else {
                                        showInstalledAppResult(BaseApplication.getAppContext(), packageInfo, 2);
                                        showThreatActivity(packageInfo, res.threatName, filePath);
                                        processScanResult(filePath, null, res.threatName, fileMd5, true);
                                    }
                                }
                            } else {
                                // An empty reply likewise triggers a file upload for an
                                // unconfirmed package; for a plain file nothing is reported.
                                if (packageInfo != null && !packageInfo.isConfirmed())
                                    scanFileRemote(tmpFile, packageInfo, false);
                            }
                        } catch (Exception e) {
                            // call error.
                            showInstalledAppResult(BaseApplication.getAppContext(), packageInfo, 1);
                        }
                    } else {
                        // Offline, out-of-range or media files are reported as clean.
                        showInstalledAppResult(BaseApplication.getAppContext(), packageInfo, 1);

                    }
                }
            }
        } else {

            showInstalledAppResult(BaseApplication.getAppContext(), packageInfo, 1);
        }

    }

    // Scans a file with the local engine; the holder carries the fingerprint and the engine's result code
    public final TextHolder scanWithEngine(int type, String filePath, StringTriple installedAppInfo) {
        // Count 0 means cancelled, a missing file, or an engine error; on success it carries the
        // engine's file result code and the text carries the fingerprint. Type 4 never finishes a
        // scan or counts a threat here.
        TextHolder result = new TextHolder();
        result.setCount(0);
        if (cancelled) {
            if (type != 4) {
                finishScan(type);
            }
            return result;
        }

        if (type != 4) {
            // Begin broadcasts are throttled like end broadcasts; apps are named by label, files
            // by path.
            if (isProgressDue()) {
                lastProgressTime = new Date();
                broadcastFileBegin((installedAppInfo != null) ? installedAppInfo.getSecondValue() : filePath);
            }
        }

        if (type == 4) {
            File tmpFile = new File(filePath);
            if (!tmpFile.exists() || tmpFile.length() == 0) {
                scannedCount++;
                notifyFileFinishedBroadcast(type, filePath);
                return result;
            }
        }

        // EICAR test apps are reported as threats without running the engine: counters and a
        // threat broadcast for scan types, result 2 on the install screen, and an uninstall
        // prompt. The second showInstalledAppResult call reaches the listener once the first has
        // created the intent. Count 2 keeps it out of the cloud path, which takes only 1, or 0 for
        // type 4.
        if (installedAppInfo != null && getEicarPackages().contains(installedAppInfo.getFirstValue())) {

            if (type == 4) {
                showInstalledAppResult(BaseApplication.getAppContext(), installedAppInfo, 2);
            } else {
                ++threatCount;
                scannedCount++;
                sendFileEndBroadcast(type, installedAppInfo.getSecondValue(), true);
            }
            showUninstallPrompt(installedAppInfo, "Not-A-Virus.DOS.EICAR-Test-File");
            showInstalledAppResult(BaseApplication.getAppContext(), installedAppInfo, 2);
            // simulate eicar
            result.setCount(2);
            result.setText("");
            return result;
        }

        try {

            IFileScanResult scanResult = ElvaLinModule.getInstance(BaseApplication.getAppContext()).scanFile(filePath, 0);
            String fingerprint = scanResult.getFingerprint();
            String threatName;
            // Result code 2 is a detection: it is counted for scan types, hashed here when the
            // engine gave no fingerprint, and passed to processScanResult with isInstalling false,
            // so threat actions 0 and 3 record nothing for it.
            if (scanResult.getResultCode() == 2) {
                if (type != 4) ++threatCount;
                threatName = scanResult.getMalwareSignature().getMalwareName();

                File tmpFile = new File(filePath);
                if (TextAndTimeUtils.isEmpty(fingerprint)) fingerprint = Hashes.fileMd5(tmpFile);
                processScanResult(filePath, installedAppInfo, threatName, fingerprint, false);
            }

            if (type != 4) {
                // For scan types, an end broadcast is sent regardless of the throttle for
                // detections and when scannedCount already equals totalCount, and the throttle
                // restarts from now.
                if (scanResult.getResultCode() == 2 || scannedCount == totalCount) {
                    lastProgressTime = new Date();
                    notifyFileFinishedBroadcast(type, (installedAppInfo != null) ? installedAppInfo.getSecondValue() : filePath);
                }
            } else if (scanResult.getResultCode() == 2) {

                showInstalledAppResult(BaseApplication.getAppContext(), installedAppInfo, scanResult.getResultCode());
                showThreatActivity(installedAppInfo, scanResult.getMalwareSignature().getMalwareName(), filePath);
            }

            result.setText(fingerprint);
            result.setCount(scanResult.getFileResultCode());
            return result;
        } catch (Exception ex) {
            // Engine errors give count 0, which the scan loops count as scanned without a cloud
            // lookup, while scanFileEntry still tries the cloud.
            Log.d("ScanService", "scanWithEngine", ex);
            result.setCount(0);
            return result;
        }

    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Reports an install-check result for unconfirmed packages only. The first report opens the
     * install-scan screen with the package and code, clearing any existing task; later ones go to
     * listener until resetDialogState, and without a listener they are dropped.
     */
    public void showInstalledAppResult(Context context, StringTriple packageInfo, int scanResult) {
        if (packageInfo == null || packageInfo.isConfirmed()) return;

        if (installedScanIntent == null) {
            installedScanIntent = new Intent(context, InstalledApplicationScanActivity.class);
            installedScanIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            installedScanIntent.putExtra("applicationName", packageInfo.getSecondValue());
            installedScanIntent.putExtra("packageName", packageInfo.getFirstValue());
            installedScanIntent.putExtra("scanResultCode", scanResult);
            context.startActivity(installedScanIntent);
        } else if (listener != null) {
            listener.onProgress(scanResult);
        }
    }

    /**
     * Opens the threat screen on the main thread, naming the app or the file. App threats are
     * skipped when the same package was last launched; file threats always launch and reset
     * lastLaunchedPackage to null.
     */
    public final void showThreatActivity(StringTriple installedAppInfo, String threatName, String file) {

        final Intent threatIntent = new Intent(BaseApplication.getAppContext(), RealTimeThreatDetectActivity.class);
        threatIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);

        threatIntent.putExtra("isInstalledApp", installedAppInfo != null);

        String packageName = null;
        if (installedAppInfo != null) {
            packageName = installedAppInfo.getFirstValue();
            threatIntent.putExtra("applicationName", installedAppInfo.getSecondValue());
            threatIntent.putExtra("packageName", packageName);
        } else {
            threatIntent.putExtra("fileName", file);
        }

        threatIntent.putExtra("threatName", threatName);

        final String targetPackage = packageName;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (targetPackage == null || !TextAndTimeUtils.equalsNullable(lastLaunchedPackage, targetPackage)) {
                    lastLaunchedPackage = targetPackage;
                    BaseApplication.getAppContext().startActivity(threatIntent);
                }
            }
        });

    }

    /**
     * Posted so the dialog starts on the main thread after finishScan returns.
     */
    public final void postResultDialog(int type) {
        mainHandler.post(() -> showResultDialog(type));
    }

    /**
     * Type 4 checks a file at once on the calling thread, without the wake lock, timer or start
     * broadcast. Other types take the wake lock and build the timer thread, and types 1 to 3 post
     * the matching run method to the engine module's task queue.
     */
    public void startScan(int type, String path) {

        // Both flags are cleared first so a previous cancel or deferral does not end the new scan
        // at once.
        cancelled = false;
        deferred = false;

        if (type == 4) {
            if (!TextAndTimeUtils.isEmpty(path))
                scanSingleFile(path);
            return;
        }
        WakeLockHolder.acquireWakeLock();

        // The start time also seeds the progress throttle.
        lastProgressTime = new Date();
        Date now = lastProgressTime;

        startTime = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault()).format(now);

        scanThread = new Thread() {
            @Override
            public void run() {
                try {

                    // Broadcasts the formatted elapsed time once a second until interrupted; an
                    // interrupt during sleep ends the loop through the catch.
                    while (!isInterrupted()) {

                        Thread.sleep(1000);
                        ++elapsedSeconds;

                        Intent intent = new Intent("tr.com.welnoria.pelvedor.scan.duration");
                        intent.putExtra("duration", TimeFormat.formatDuration(elapsedSeconds));
                        intent.putExtra("startTime", startTime);
                        BaseApplication.getAppContext().sendBroadcast(intent);
                    }
                } catch (InterruptedException e) {

                }
            }
        };

        Runnable task = null;

        switch (type) {
            case 1:
                task = ScanService.this::runQuickScan;

                break;
            case 2:
                task = ScanService.this::runFullScan;
                break;
            case 3:
                task = () -> runCustomScan(path);
                break;
        }

        if (task != null) {

            broadcastScanStart(type);
            ElvaLinModule.getInstance(BaseApplication.getAppContext()).postScanTask(task);
        }

    }

    /**
     * Stops the timer and sets the cancel flag; the running scan loop and any later reply see the
     * flag and call finishScan. Needs a scan started by startScan, which creates scanThread.
     */
    public void cancelScan() {
        scanThread.interrupt();
        cancelled = true;
    }

}
