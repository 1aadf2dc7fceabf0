/*
 * Drives a database update as a single shared instance: checkUpdate asks the server for a newer
 * version through CheckUpdateTask, and onCheckUpdateResult chooses a full download, one patch, or
 * a chain of patches run through DownloadUpdateFile. It is the IUpdateHelper of both tasks and
 * forwards each result and progress to an optional IUpdateProcess listener, keeping the last patch
 * path and progress. For a chain, a loop queues one download at a time and blocks on a
 * BooleanLatch until onDownloadFinished signals it. cancelUpdate bumps a counter that the loop
 * compares with the value it started with.
 */
package com.elvalin.deepblack.helpers;

import android.content.Context;

import app.core.BooleanLatch;
import app.core.TextAndTimeUtils;
import com.elvalin.deepblack.models.DownloadUpdateDto;
import com.elvalin.deepblack.models.VersionDto;

public class UpdateHelper implements IUpdateHelper
{
    /**
     * Volatile so the double-checked locking in getInstance sees a fully built instance.
     */
    private static volatile UpdateHelper _instance;
    private Context _context;
    private CheckUpdateTask _checkUpdateTask;
    private DownloadUpdateFile _downloadTask;
    private IUpdateProcess _updateProcess;
    private String _lastPatchPath;
    private double _lastProgress;
    private boolean _isCancelled = false;
    /**
     * Grows with each cancelUpdate; a running consecutive loop stops when it no longer matches the
     * value it captured.
     */
    private volatile int _cancelCount = 0;
    private boolean _isUpdateInProgress = false;
    private String _databasePath = null;
    private BooleanLatch _consecutiveUpdateEvent;
    private boolean _allowAutoUpdate = true;
    /**
     * Empty or "/" means HttpHelper.BASE_URI is used.
     */
    private String _updateServerAddress = "";

    private UpdateHelper(Context context) {
        // The application context is stored because the single instance outlives any caller.
        this._context = context.getApplicationContext();
        this._checkUpdateTask = new CheckUpdateTask(this);
        this._downloadTask = new DownloadUpdateFile(_context, this);
    }

    /**
     * Blocks the calling thread until each part reports through onDownloadFinished, so it runs on
     * whatever thread delivered the check result.
     */
    private void DownloadConsecutiveUpdates(VersionDto versionDto)
    {
        _consecutiveUpdateEvent = new BooleanLatch(false);
        int run = _cancelCount;

        int counter = 0;
        int consecutiveCount = versionDto.getDatabaseVersions().size();
        // Integer division: 3 versions give 100/12 = 8; more than 25 give 0, and
        // DownloadUpdateFile then reports real percentages.
        int delta = 100 / (consecutiveCount * 4); // progress step per update

        int channel = ElvaLinSettings.getInstance(_context).getUpdateChannel();

        for (Long downloadVersion: versionDto.getDatabaseVersions()) {
            // Stops before the next part when cancelled, when the in-progress flag was cleared
            // (e.g. by finishDownload), or when a later checkUpdate bumped the counter.
            if (_isCancelled || !_isUpdateInProgress || run != _cancelCount) {
                _isCancelled = false;
                break;
            }
            counter++;
            String url =  String.format("%sapi/Services/V4/%d/%d/downloadAndroidDatabase", getUpdateServer(), downloadVersion, channel);
            try
            {
                // Only the final version is marked as the last part; the previous part's output is
                // passed on as the folder to patch.
                _downloadTask.download(url, _databasePath, downloadVersion, false, true, (counter == consecutiveCount) ? true : false, (_lastProgress == 0.0) ? delta : _lastProgress, _lastPatchPath);
                // Waits for the part's result; reset re-arms the latch for the next part.
                _consecutiveUpdateEvent.await();
                _consecutiveUpdateEvent.reset();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    public static UpdateHelper getInstance(Context context) {
        if (_instance == null) {
            synchronized (UpdateHelper.class) {
                if (_instance == null){
                    _instance = new UpdateHelper(context);
                }
            }
        }
        return _instance;
    }

    private String getUpdateServer() {
        return TextAndTimeUtils.isEmpty(_updateServerAddress) || _updateServerAddress.equalsIgnoreCase("/") ?  HttpHelper.BASE_URI : _updateServerAddress;
    }

    public void allowAutoUpdate(boolean allow)
    {
        _allowAutoUpdate = allow;
    }

    /**
     * Does not stop a running download; it only makes a consecutive loop stop before its next
     * part.
     */
    public void cancelUpdate()
    {
        _isCancelled = true;
        _cancelCount++;
    }

    public void checkUpdate(String databasePath)
    {
        this.checkUpdate(databasePath, false, "");
    }

    public void checkUpdate(String databasePath,boolean forceFullDatabaseUpdate, String updateServer)
    {
        // Cancels any earlier run first; the flag is then cleared, but the bumped counter still
        // stops an old loop.
        cancelUpdate();

        _updateServerAddress = updateServer;
        _databasePath = databasePath;
        _lastPatchPath = "";
        _lastProgress = 0;
        _isCancelled = false;
        String packageName = this._context.getPackageName();

        String url;
        int channel = ElvaLinSettings.getInstance(_context).getUpdateChannel();
        if (forceFullDatabaseUpdate)
            url = String.format("%sapi/Services/V4/CheckFullDatabaseUpdate", getUpdateServer());
        else
            url = String.format("%sapi/Services/V4/%s/%d/%d/CheckAndroidDatabaseUpdate?pckName=%s&sdkVersion=%s", getUpdateServer(), ElvaLinSettings.getInstance(_context).getUniqueId(), ElvaLinSettings.getInstance(_context).getDatabaseVersion(), channel, packageName, "1.0.3979");

        _checkUpdateTask.check(url, packageName, forceFullDatabaseUpdate, channel);
    }

    /**
     * Clearing the in-progress flag makes a consecutive loop stop before its next part.
     */
    public void finishDownload() {
        try{
            _lastPatchPath = "";
            _lastProgress = 0.0;
            _isUpdateInProgress = false;
            if (_consecutiveUpdateEvent != null)
                _consecutiveUpdateEvent.reset();
        }catch (Exception ex){

        }
    }

    public String getLastPatchPath() {
        return _lastPatchPath;
    }

    public double getLastProgress() {
        return _lastProgress;
    }

    public boolean isUpdateInProgress() {
        return _isUpdateInProgress;
    }

    @Override
    public void onCheckUpdateResult(VersionDto versionDto)
    {
        if (_updateProcess != null)
            this._updateProcess.onCheckUpdateResult(versionDto);
        // A failed check gives null: there is nothing to download.
        if (versionDto == null)
            return;

        ElvaLinSettings elvaLinSettings = ElvaLinSettings.getInstance(_context);

        // Only a newer version starts a download; with auto update off the listener still gets the
        // result but nothing is downloaded.
        if (versionDto.getDatabaseVersion() > elvaLinSettings.getDatabaseVersion())
        {
            if (_allowAutoUpdate)
            {
                _isUpdateInProgress = true;
                if (versionDto.isGetFullDatabase())
                {
                    // A full database comes from the V3 attachment endpoint with progress 0, so
                    // real percentages are reported.
                    final String url = String.format("%sapi/Services/V3/%s/Download",getUpdateServer(),versionDto.getAttachmentId().toString());
                    _downloadTask.download(url, _databasePath, versionDto.getDatabaseVersion(), true, false, true, 0.0, "");
                    return;
                }

                if (versionDto.isConsecutiveUpdate())
                {
                    DownloadConsecutiveUpdates(versionDto);
                    return;
                }

                int channel = ElvaLinSettings.getInstance(_context).getUpdateChannel();
                final String url = String.format("%sapi/Services/V4/%d/%d/downloadAndroidDatabase",  getUpdateServer(), versionDto.getDatabaseVersion(), channel);
                // A single patch is sent as the last and only part, not as a consecutive update.
                _downloadTask.download(url, _databasePath, versionDto.getDatabaseVersion(), false, false, true, 0.0, "");

            }

        }
    }

    @Override
    public void onDownloadFinished(DownloadUpdateDto downloadUpdateDto)
    {
        // A null result, as sent by cancel(), clears the path to "".
        _lastPatchPath = downloadUpdateDto != null ? downloadUpdateDto.LastPatchPath : "";
        if (_updateProcess != null)
            this._updateProcess.onDownloadFinished(downloadUpdateDto);
        // Every part result releases the consecutive-update wait, with or without a listener.
        // After the last or a failed part the loop then stops once the listener has marked the
        // update finished.
        if (downloadUpdateDto != null && _consecutiveUpdateEvent != null)
            this._consecutiveUpdateEvent.signal();
    }

    @Override
    public void onUpdateProgressChanged(double progress)
    {
        // Progress is stored only while a listener is set.
        if(_updateProcess != null) {
            _lastProgress = progress;
            this._updateProcess.onUpdateProgressChanged(progress);
        }
    }

    public void setIsUpdateInProgress(boolean isUpdateInProgress) {
        _isUpdateInProgress = isUpdateInProgress;
    }

    public void setLastPatchPath(String lastPatchPath) {
        _lastPatchPath = lastPatchPath;
    }

    public void setLastProgress(int lastProgress) {
        _lastProgress = lastProgress;
    }

    public void setUpdateProcess(IUpdateProcess updateProcess) {
        this._updateProcess = updateProcess;
    }
}
