/*
 * Callback that receives a loaded list of screened calls as CallLogEntry rows.
 */
package unnamed;

public interface CallLogsCallback {
    void onLoaded(java.util.List<CallLogEntry> logs);
}
