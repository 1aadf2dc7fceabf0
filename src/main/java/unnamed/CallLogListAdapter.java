/*
 * Shows call-log entries in a RecyclerView, newest first and optionally capped, and hands a tapped
 * entry to the listener. The constructor copies and reverses the given list once, so later changes
 * to the caller's list need a new adapter.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tr.com.pelvedor.mobilesecurity.R;

/** The call log, newest first; a tap on an entry goes to the listener (to make a rule from it). */
public class CallLogListAdapter extends RecyclerView.Adapter<CallLogListAdapter.EntryViewHolder> {
    public final List<CallLogEntry> entries;
    public final CallLogEntryListener listener;

    public CallLogListAdapter(List<CallLogEntry> logs, Context context, CallLogEntryListener listener) {
        this(logs, Integer.MAX_VALUE, listener);
    }

    /**
     * limit caps the rows after reversing. With eight logged calls and limit 5, entries holds the
     * last five appended, latest first. Integer.MAX_VALUE keeps them all, and a null list gives an
     * empty adapter.
     */
    protected CallLogListAdapter(List<CallLogEntry> logs, int limit, CallLogEntryListener listener) {
        // The log is appended to, so the newest entries are at its end.
        List<CallLogEntry> newestFirst = new ArrayList<>(logs != null ? logs : new ArrayList<>());
        Collections.reverse(newestFirst);
        // Math.min keeps subList in range when there are fewer entries than the limit.
        this.entries = newestFirst.subList(0, Math.min(limit, newestFirst.size()));
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    @Override
    public EntryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.call_log_item, parent, false);
        return new EntryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EntryViewHolder holder, int position) {
        CallLogEntry entry = entries.get(position);
        holder.name.setText(entry.callerName);
        holder.number.setText(entry.number);
        holder.direction.setText(entry.direction);
        // Replaces the ISO 'T' between date and time with a space; a missing timestamp shows as
        // empty text.
        holder.time.setText(entry.timestamp != null ? entry.timestamp.replace('T', ' ') : "");
        // Each bind sets a new click listener, so a recycled row reports its current entry. A null
        // listener makes taps do nothing.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onEntryClicked(entry);
        });
    }

    public static class EntryViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final TextView number;
        public final TextView direction;
        public final TextView time;

        public EntryViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.call_log_name);
            number = view.findViewById(R.id.call_log_number);
            direction = view.findViewById(R.id.call_log_direction);
            time = view.findViewById(R.id.call_log_time);
        }
    }
}
