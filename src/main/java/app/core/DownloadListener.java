package app.core;

import app.model.ScanStatus;
import app.model.SyncRequest;

/**
 * DownloadTask calls onFinished once per download or patch, and with null on cancel.
 */
public interface DownloadListener {
    void onFinished(ScanStatus status);
    void onProgress(int progress);
    void onStatus(SyncRequest request);
}
