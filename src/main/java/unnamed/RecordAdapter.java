/*
 * Shows a list of rows, each with a check box, and keeps which rows are picked; subclasses give
 * each row's title and detail and are told through changed() after every change. A tap on a row
 * flips it in selected, while selectAll and clearSelection reset the whole selection. take moves
 * rows out of items into removed and clears the selection; putBack adds those rows back and
 * empties removed, so only the last take can be undone.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import tr.com.pelvedor.mobilesecurity.R;

/**
 * A selectable list of security database rows: a tap toggles a row's selection.
 */
public abstract class RecordAdapter<T> extends RecyclerView.Adapter<RecordAdapter.Holder> {
    /**
     * The caller's list itself, not a copy: take and putBack edit it in place.
     */
    public final List<T> items;
    public final List<T> selected = new ArrayList<>();
    /**
     * The rows the last action took out of the list, for undo.
     */
    public final List<T> removed = new ArrayList<>();

    public RecordAdapter(List<T> items) {
        this.items = items;
    }

    public abstract String title(T item);

    public abstract String detail(T item);

    public abstract void changed();

    public static class Holder extends RecyclerView.ViewHolder {
        public final CheckBox check;
        public final TextView name, detail;

        public Holder(View view) {
            super(view);
            check = view.findViewById(R.id.recordCheck);
            name = view.findViewById(R.id.recordName);
            detail = view.findViewById(R.id.recordDetail);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scan_record, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        T item = items.get(position);
        holder.name.setText(title(item));
        holder.detail.setText(detail(item));
        // Membership is by equals, so equal items show the same checked state.
        holder.check.setChecked(selected.contains(item));
        holder.itemView.setOnClickListener(v -> {
            // remove returns false when the item was not picked, so this one line toggles it.
            if (!selected.remove(item)) selected.add(item);
            notifyItemChanged(holder.getBindingAdapterPosition());
            changed();
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void selectAll() {
        selected.clear();
        selected.addAll(items);
        notifyDataSetChanged();
        changed();
    }

    public void clearSelection() {
        selected.clear();
        notifyDataSetChanged();
        changed();
    }

    /**
     * Takes the given rows out of the list and keeps them for undo.
     */
    public List<T> take(List<T> rows) {
        removed.clear();
        // Rows are copied here before selected is cleared below, so passing selected itself as
        // rows still works.
        removed.addAll(rows);
        items.removeAll(removed);
        selected.clear();
        notifyDataSetChanged();
        changed();
        return removed;
    }

    /**
     * Puts the rows of the last action back into the list.
     */
    public List<T> putBack() {
        // Rows go back at the end of the list, not at their old positions.
        items.addAll(removed);
        notifyDataSetChanged();
        changed();
        // Copied before removed is cleared, so the caller still gets the rows.
        List<T> rows = new ArrayList<>(removed);
        removed.clear();
        return rows;
    }
}
