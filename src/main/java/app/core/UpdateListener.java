/*
 * Callbacks for update results, progress and sync requests.
 */
package app.core;

import app.model.ScanStatus;
import app.model.SyncRequest;

public interface UpdateListener {
    void onFinished(ScanStatus status);
    void onProgress(int progress);
    void onStatus(SyncRequest request);
}
