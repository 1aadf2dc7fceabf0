/*
 * Adapter for a RecyclerView grid of audit category tiles. Each AppItem gives a tile its icon,
 * title and count, and a tap on a tile passes that item to the listener. The adapter reads the
 * caller's list directly; after changing counts or loaded flags the caller must notify the adapter
 * before tiles redraw.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import tr.com.pelvedor.mobilesecurity.R;

/**
 * Grid of the audit's app categories: icon, title and the number of apps found (a dash until the
 * count has arrived).
 */
public class AppAdapter extends RecyclerView.Adapter<AppAdapter.TileHolder> {
    /**
     * Receives the AppItem behind the tapped tile.
     */
    public interface OnItemClickListener {
        void onItemClick(AppItem item);
    }

    /**
     * Held without copying, so changes the caller makes to this list are what the next bind shows.
     */
    private final List<AppItem> items;
    private final OnItemClickListener listener;

    public AppAdapter(List<AppItem> items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public TileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TileHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_audit_tile, parent, false));
    }

    @Override
    public void onBindViewHolder(TileHolder holder, int position) {
        AppItem item = items.get(position);
        holder.icon.setImageResource(item.getIconRes());
        holder.title.setText(item.getTitle());
        // Example: an item created with count 5 shows "-" until setLoaded(true), then "5"; a
        // loaded count of 0 shows "0".
        holder.value.setText(item.isLoaded() ? String.valueOf(item.getCount()) : "-");
        // Set again on each bind because holders are recycled; the lambda captures the item bound
        // at this position.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the three tile views once per inflated row, so later binds do not search the view
     * tree.
     */
    public static class TileHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView title;
        public final TextView value;

        public TileHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.tile_icon);
            title = view.findViewById(R.id.tile_title);
            value = view.findViewById(R.id.tile_value);
        }
    }
}
