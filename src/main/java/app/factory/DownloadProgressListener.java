/*
 * Single-method callback that receives a status value and a downloaded count.
 */
package app.factory;

public interface DownloadProgressListener {
    public void onDownloadProgress(f.m_2 status, int downloaded);
}
