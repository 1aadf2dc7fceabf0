package unnamed;

import java.util.List;

/** The five newest calls of the log, shown on the call-filter home screen. */
public class CallLogPreviewAdapter extends CallLogListAdapter {
    public CallLogPreviewAdapter(List<CallLogEntry> logs, CallLogEntryListener listener) {
        super(logs, 5, listener);
    }
}
