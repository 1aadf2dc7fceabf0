/*
 * Adapts a list of FeatureItem tiles to a RecyclerView, inflating item_feature for each one and
 * filling its icon, its title and, for switchable tiles, an on/off label. The on/off state is not
 * stored in the item; isFeatureOn reads it from ElvaLinSettings at bind time, mapping the adapter
 * position to a setting. Clicks are passed on as the holder's current adapter position, so the
 * listener decides what each tile does by position alone.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import tr.com.pelvedor.mobilesecurity.R;
import tr.com.pelvedor.mobilesecurity.helpers.ElvaLinSettings;

/**
 * The home screen's feature grid. Switchable tiles (protection, payment protection, call filter
 * at positions 1-3) show the state stored in the settings; a tap reports the tile's position.
 */
public class FeatureAdapter extends RecyclerView.Adapter<FeatureAdapter.Holder> {
    public final List<FeatureItem> items;
    public final Context context;
    public final OnFeatureClickListener listener;

    public FeatureAdapter(List<FeatureItem> items, Context context, OnFeatureClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the parent for layout parameters but not attached, because RecyclerView
        // attaches the view itself.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_feature, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        FeatureItem item = items.get(position);
        holder.icon.setImageResource(item.iconRes);
        holder.title.setText(item.title);
        if (item.switchable) {
            // Read at each bind, so a changed setting shows only after the item is rebound, for
            // example through notifyItemChanged.
            boolean on = isFeatureOn(position);
            holder.state.setVisibility(View.VISIBLE);
            holder.state.setText(on ? R.string.feature_on : R.string.feature_off);
            holder.state.setTextColor(ContextCompat.getColor(context, on ? R.color.state_on : R.color.state_off));
        } else {
            // Holders are recycled, so visibility must be reset on every bind; GONE also leaves no
            // empty space for the label on non-switchable tiles.
            holder.state.setVisibility(View.GONE);
        }
        // The position is read at click time, not at bind, so it follows moves. It is
        // RecyclerView.NO_POSITION (-1) when the item was removed but its view is still on screen.
        holder.itemView.setOnClickListener(v -> listener.onFeatureClick(holder.getBindingAdapterPosition()));
    }

    public final boolean isFeatureOn(int position) {
        ElvaLinSettings settings = ElvaLinSettings.getInstance();
        // The position, not the item, picks the setting: 1 is real-time protection, 2 payment
        // protection and 3 call filter. Any other index, 0 included, reads as off, so reordering
        // the list changes which setting a tile shows.
        switch (position) {
            case 1:
                return settings.isRealTimeProtection();
            case 2:
                return settings.isPaymentProtection();
            case 3:
                return settings.isCallFilter();
            default:
                return false;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the three child views once per inflated row, so binding does no lookups.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView title;
        public final TextView state;

        public Holder(@NonNull View view) {
            super(view);
            icon = view.findViewById(R.id.featureIcon);
            title = view.findViewById(R.id.featureTitle);
            state = view.findViewById(R.id.featureState);
        }
    }
}
