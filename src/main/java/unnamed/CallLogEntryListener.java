/*
 * Receives the call-log entry the user tapped in CallLogListAdapter.
 */
package unnamed;

public interface CallLogEntryListener {
    void onEntryClicked(CallLogEntry entry);
}
