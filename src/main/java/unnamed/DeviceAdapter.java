/*
 * Binds device-check items into the audit's tile layout, reusing the app grid's view holder, and
 * shows each check as a risk or safe label in a matching colour. Taps pass the tapped item
 * straight to the listener.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import tr.com.pelvedor.mobilesecurity.R;

/**
 * Grid of the audit's device checks: icon, title and the check's result.
 */
public class DeviceAdapter extends RecyclerView.Adapter<AppAdapter.TileHolder> {
    public interface OnItemClickListener {
        void onItemClick(DeviceItem item);
    }

    /**
     * Held by reference, so changes to the caller's list show only after a notify call.
     */
    private final List<DeviceItem> items;
    private final OnItemClickListener listener;

    public DeviceAdapter(List<DeviceItem> items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public AppAdapter.TileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppAdapter.TileHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_audit_tile, parent, false));
    }

    @Override
    public void onBindViewHolder(AppAdapter.TileHolder holder, int position) {
        DeviceItem item = items.get(position);
        holder.icon.setImageResource(item.getIconRes());
        holder.title.setText(item.getTitle());
        // Text and colour both follow isRisk, so a row never shows the risk label in the safe
        // colour.
        holder.value.setText(item.isRisk() ? R.string.audit_state_risk : R.string.audit_state_safe);
        holder.value.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), item.isRisk() ? R.color.status_risk : R.color.status_safe));
        // Called without a null check, so the listener must be non-null before rows are tapped.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
