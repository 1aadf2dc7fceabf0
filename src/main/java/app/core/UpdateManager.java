/*
 * Coordinates a database update. checkUpdate cancels any running work and starts a
 * CheckUpdateTask, whose result returns through onStatus. When the server's version is newer than
 * the stored one, a new thread picks one of three download paths: a full database by attachment
 * id, a single version, or a chain of versions fetched one after another. DownloadTask callbacks
 * arrive in onProgress and onFinished and are forwarded to the single UpdateListener. onFinished
 * also releases the latch that paces the chain.
 */
package app.core;

import java.util.ArrayList;

import app.model.ScanStatus;
import app.model.SyncRequest;
import tr.com.pelvedor.mobilesecurity.BaseApplication;

public class UpdateManager implements DownloadListener {

    public static volatile UpdateManager instance;
    public Thread thread;
    public BooleanLatch progressTracker;
    public CheckUpdateTask checkTask;
    public DownloadTask downloadTask;
    public boolean cancelled = false;
    /**
     * Each cancel raises this counter. downloadDatabases compares it with the value it saw at
     * start, so a chain stops once a newer cancel or check has happened.
     */
    private volatile int cancelCount = 0;
    public boolean autoDownload = false;

    public UpdateListener listener = null;
    public int progress;
    public String checksum;

    public static UpdateManager getInstance() {
        if (instance == null) {
            synchronized (UpdateManager.class) {
                if(instance == null)
                    instance = new UpdateManager();
            }
        }
        return instance;
    }

    @Override
    public void onStatus(SyncRequest status) {
        if(this.listener != null){
            this.listener.onStatus(status);
        }
        AppSettings settings = AppSettings.getInstance();
        // Nothing to download unless the server offers a newer database
        if(status.getDatabaseVersion() <= settings.getDatabaseVersion()){
            return;
        }

        if(status.isClearCsnCache()){
            DataManager.getInstance().getWhitelist().hideAll();
        }

        // Runs on a fresh thread because downloadDatabases blocks on the latch between parts.
        thread = new Thread(() -> startDownload(status));
        thread.start();
    }

    private void startDownload(SyncRequest status){
        if(status.isFullDatabase()) {
            String url = String.format("%sapi/Services/V3/%s/Download", AppSettings.getInstance().getUpdateServerAddress(), status.getAttachmentId().toString());
            downloadTask = new DownloadTask(BaseApplication.getAppContext(), this);
            downloadTask.execute(url, status.getDatabaseVersion(), true, false, true, 0, "");
        }
        else if(status.isConsecutiveUpdate()){
            downloadDatabases(status);
        }
        else{
            String url = String.format("%sapi/Services/V4/%d/%d/downloadAndroidDatabase", AppSettings.getInstance().getUpdateServerAddress(), status.getDatabaseVersion(), 3);
            downloadTask = new DownloadTask(BaseApplication.getAppContext(), this);
            downloadTask.execute(url, status.getDatabaseVersion(), false, false, true, 0,"");
        }
    }

    @Override
    public void onProgress(int downloaded) {
        if(this.listener != null){
            // Progress is recorded only while a listener is set. Without one, getProgress keeps
            // its earlier value.
            this.progress = downloaded;
            this.listener.onProgress(downloaded);
        }
    }

    @Override
    public void onFinished(ScanStatus status) {
        if(this.listener != null){
            // Keeps the finished status message, which is passed to the next chained part. A null
            // status stores an empty string.
            this.checksum = status != null ? status.message : "";
            this.listener.onFinished(status);
        }
        // Every finished part, the last and a failed one too, releases the latch that
        // downloadDatabases waits on.
        if(progressTracker != null){
            progressTracker.signal();
        }
    }

    public final void downloadDatabases(SyncRequest status){
        this.progressTracker = new BooleanLatch(false);
        int run = this.cancelCount;

        int i = 0;
        ArrayList<Long> dbs = status.getDatabaseVersions();
        int databaseCount = dbs.size();
        // This is each part's share of 100: 5 versions give 100 / (5 * 4) = 5. More than 25
        // versions give 0 through integer division, and an empty list makes the division throw.
        int progress = 100 / (databaseCount * 4);
        for(long db : dbs){
            // Stops before the next part when the chain was cancelled, autoDownload is off, or
            // cancel ran since the chain began. cancelled is cleared on the way out.
            if(cancelled || !this.autoDownload || run != this.cancelCount) {
                cancelled = false;
                return;
            }

            i++;

            String url = String.format("%sapi/Services/V4/%d/%d/downloadAndroidDatabase", AppSettings.getInstance().getUpdateServerAddress(), db, 3);
            this.downloadTask = new DownloadTask(BaseApplication.getAppContext(), this);

            try {
                // The fifth argument is true only for the last version in the list. The per-part
                // share is used only while no progress has been reported yet.
                this.downloadTask.execute(url, db, false, true, i == databaseCount, this.progress == 0 ? progress : this.progress, this.checksum);
                // Waits for onFinished to signal this part, then resets the latch for the next
                // one.
                this.progressTracker.await();
                this.progressTracker.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void cancel() {
        this.cancelled = true;
        // Raising the counter makes a running chain stop at its next check, even if it is blocked
        // on the latch right now.
        this.cancelCount++;
        if(this.checkTask != null) {
            this.checkTask.cancel(true);
            this.checkTask = null;
        }

        if(this.downloadTask != null){
            this.downloadTask.cancel(true);
            this.downloadTask  = null;
        }
    }

    public void check(){
        checkUpdate(false);
    }

    public void checkUpdate(boolean full) {
        cancel();
        this.checksum = "";
        this.progress = 0;
        // cancel has just set cancelled, so it is cleared here, before the new check starts.
        this.cancelled = false;

        String url;

        if(full){
            url = String.format("%sapi/Services/V4/CheckFullDatabaseUpdate", AppSettings.getInstance().getUpdateServerAddress());
        }
        else {
            // An incremental check puts the IMEI, the stored database version and the fixed value
            // 3 into the path.
            url = String.format("%sapi/Services/V4/%s/%d/%d/CheckAndroidDatabaseUpdate", AppSettings.getInstance().getUpdateServerAddress(), AppSettings.getInstance().getImei(),
                    AppSettings.getInstance().getDatabaseVersion(),
                    3);
        }


        checkTask = new CheckUpdateTask(BaseApplication.getAppContext(), full, this);
        checkTask.execute(url);
    }

    public void reset(){
        this.checksum = "";
        this.progress = 0;
        // Turning autoDownload off also stops a running ProgressSimulatorTask and any chain at
        // their next check.
        this.autoDownload = false;
        if(this.progressTracker != null){
            this.progressTracker.reset();
        }
    }

    public int getProgress() {
        return progress;
    }

    public boolean isAutoDownload() {
        return autoDownload;
    }

    public void setAutoDownload(boolean autoDownload) {
        this.autoDownload = autoDownload;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setListener(UpdateListener callback) {
        this.listener = callback;
    }

    /**
     * Sends simulated progress toward the given maximum through this manager's own onProgress and
     * onFinished.
     */
    public void simulateProgress(int progress) {
        ProgressSimulatorTask task = new ProgressSimulatorTask(this, progress);
        task.execute();
    }


}
