package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The quarantined files. Restore puts a file back and trusts it, delete drops the entry and keeps
 * the archive, purge drops both; undo puts the entries of the last action back.
 */
public class QuarantineAdapter extends RecordAdapter<ProcessInfo> {
    public final CountsListener listener;
    public boolean lastRestored;

    public QuarantineAdapter(Context context, List<ProcessInfo> items, CountsListener listener) {
        super(items);
        this.listener = listener;
    }

    @Override
    public String title(ProcessInfo item) {
        return item.getName();
    }

    @Override
    public String detail(ProcessInfo item) {
        return item.getThreatName();
    }

    @Override
    public void changed() {
        listener.updateCounts(selected.size(), items.size());
    }

    public void restoreItems() {
        lastRestored = true;
        for (ProcessInfo item : take(new ArrayList<>(selected))) ScanManager.getInstance().restore(item);
    }

    public void deleteItems() {
        lastRestored = false;
        for (ProcessInfo item : take(new ArrayList<>(selected))) SecurityDatabase.getInstance().getQuarantineTable().delete(item);
    }

    public void purgeItems() {
        lastRestored = false;
        for (ProcessInfo item : take(new ArrayList<>(selected))) ScanManager.getInstance().delete(item);
    }

    /**
     * After a restore the files go back into quarantine; otherwise the entries are stored again.
     */
    public void undo(boolean deleted) {
        for (ProcessInfo item : putBack()) {
            if (lastRestored && !deleted) ScanManager.getInstance().requarantine(item);
            else SecurityDatabase.getInstance().getQuarantineTable().insert(item);
        }
    }
}
