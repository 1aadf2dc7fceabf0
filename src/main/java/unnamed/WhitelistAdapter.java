/*
 * Shows whitelisted threat records as name over file path and reports selected and total counts to
 * the listener on each change. Removal deletes records from the whitelist table, and undoRemove
 * re-inserts what putBack returns.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The trusted files; removing one lets the next scan check it again.
 */
public class WhitelistAdapter extends RecordAdapter<ThreatRecord> {
    public final SelectionChangeListener listener;

    public WhitelistAdapter(Context context, List<ThreatRecord> items, SelectionChangeListener listener) {
        super(items);
        this.listener = listener;
    }

    @Override
    public String title(ThreatRecord item) {
        return item.getName();
    }

    @Override
    public String detail(ThreatRecord item) {
        return item.getFilePath();
    }

    @Override
    public void changed() {
        listener.onSelectionChanged(selected.size(), items.size());
    }

    /**
     * all removes every entry, otherwise the selected ones.
     */
    public void removeSelected(boolean all) {
        // Passes a copy of the whole list when all is true, of the selection otherwise, and
        // deletes from the database each record that take returns.
        for (ThreatRecord item : take(new ArrayList<>(all ? items : selected))) {
            SecurityDatabase.getInstance().getWhitelistTable().delete(item);
        }
    }

    public void undoRemove() {
        for (ThreatRecord item : putBack()) SecurityDatabase.getInstance().getWhitelistTable().insert(item);
    }
}
