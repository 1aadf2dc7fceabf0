package com.elvalin.deepblack;

/**
 * Callbacks of scanPathAsync. They arrive on the engine's own scan thread.
 */
public interface IFileScanTaskEventListener {
    void onFileScanBegin(String path);

    void onFileScanEnd(String path, IFileScanResult result);

    /**
     * hr is 0 when the walk finished, S_FALSE (1) when it was cancelled.
     */
    void onTaskCompleted(int hr);
}
