/*
 * Lists AppThreatItem rows through ListAdapter, which diffs each submitted list in the background
 * using the callback given to super. Each row shows the app name and threat name. Uninstall opens
 * the system uninstall prompt for the package; ignore records the package as ignored in the
 * settings singleton. onCurrentListChanged reports the size of each committed list. The listener
 * is asked to go back when the last remaining row is ignored.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import tr.com.pelvedor.mobilesecurity.R;
import tr.com.pelvedor.mobilesecurity.helpers.ElvaLinSettings;

/**
 * The active app threats, each with uninstall and ignore actions.
 */
public class AppThreatAdapter extends ListAdapter<AppThreatItem, AppThreatAdapter.Holder> {
    public final Context context;
    /**
     * Used in two callbacks without a null check, so it must be non-null.
     */
    public final AppThreatAdapterListener listener;

    public AppThreatAdapter(Context context, AppThreatAdapterListener listener) {
        super(new DiffUtil.ItemCallback<AppThreatItem>() {
            @Override
            public boolean areItemsTheSame(@NonNull AppThreatItem a, @NonNull AppThreatItem b) {
                // A row's identity is its package and threat-name pair, so one package with two
                // threats gives two rows. equals is called on both fields, so they must be
                // non-null.
                return a.packageName.equals(b.packageName) && a.threatName.equals(b.threatName);
            }

            @Override
            public boolean areContentsTheSame(@NonNull AppThreatItem a, @NonNull AppThreatItem b) {
                // Contents are compared only by detection time. A change to the name alone is not
                // seen, and that row is not rebound.
                return a.detectedTime == b.detectedTime;
            }
        });
        this.context = context;
        this.listener = listener;
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView name, threat;
        public final View uninstallButton, ignoreButton;

        public Holder(View view) {
            super(view);
            name = view.findViewById(R.id.threatAppName);
            threat = view.findViewById(R.id.threatName);
            uninstallButton = view.findViewById(R.id.uninstallButton);
            ignoreButton = view.findViewById(R.id.ignoreButton);
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_threat, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        AppThreatItem item = getItem(position);
        holder.name.setText(item.name);
        holder.threat.setText(item.threatName);
        // Only the system uninstall prompt opens here. The row stays until a later submitted list
        // drops it.
        holder.uninstallButton.setOnClickListener(v -> context.startActivity(
                new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + item.packageName))));
        holder.ignoreButton.setOnClickListener(v -> {
            // Ignoring only writes to the settings; the shown list changes only when a new list is
            // submitted.
            ElvaLinSettings.getInstance().ignoreThreat(item.packageName);
            // The count is read before any new list arrives. If this was the only row, the
            // listener is asked to leave the screen.
            if (getItemCount() == 1) listener.onBackRequested();
        });
    }

    @Override
    public void onCurrentListChanged(@NonNull List<AppThreatItem> previous, @NonNull List<AppThreatItem> current) {
        // Runs after every committed submission, including an empty list, so the listener can
        // switch to the empty view.
        listener.onItemCountChanged(current.size());
    }
}
