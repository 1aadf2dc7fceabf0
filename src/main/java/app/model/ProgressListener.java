/*
 * Callback that receives progress as a single int value.
 */
package app.model;

public interface ProgressListener {
    void onProgress(int i);
}
