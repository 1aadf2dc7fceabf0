/*
 * Shows PaymentAppItem entries as rows with an icon, a label and a check mark, and handles taps
 * according to a mode string fixed at construction. onBindViewHolder fills each row and sets its
 * click handler. In protection mode a tap flips the item's selected flag in the shared list,
 * rebinds the row so the check follows, and passes the item to the listener. getItems returns that
 * same list, so flags changed here are visible to the caller.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import tr.com.pelvedor.mobilesecurity.R;
import tr.com.pelvedor.mobilesecurity.SecurePaymentScanActivity;

/**
 * Grid of apps. Mode "SecureLauncher": a tap opens the app through SecurePaymentScanActivity;
 * "ManageProtection": a tap toggles the app's protection and tells the listener; other modes only
 * show the apps.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.ViewHolder> {
    private final Context context;
    /**
     * The caller's list is kept without copying. Changes the caller makes to it appear only after
     * a notify call.
     */
    private final List<PaymentAppItem> items;
    private final String mode;
    private final PaymentAppToggleListener listener;

    public AppListAdapter(Context context, List<PaymentAppItem> items, String mode, PaymentAppToggleListener listener) {
        this.context = context;
        this.items = items;
        this.mode = mode;
        this.listener = listener;
    }

    public List<PaymentAppItem> getItems() {
        return items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_payment_app, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PaymentAppItem app = items.get(position);
        holder.icon.setImageDrawable(app.getIcon());
        holder.name.setText(app.getLabel());
        // The mode is compared against a literal with equals, so a null mode matches neither mode
        // and the rows only display.
        boolean manage = "ManageProtection".equals(mode);
        // The check shows only in protection mode and only for selected items. GONE also removes
        // the space it would take.
        holder.check.setVisibility(manage && app.isSelected() ? View.VISIBLE : View.GONE);
        // The handler is set again on every bind, so a recycled row acts on the item it now shows.
        holder.itemView.setOnClickListener(v -> {
            if ("SecureLauncher".equals(mode)) {
                Intent intent = new Intent(context, SecurePaymentScanActivity.class);
                intent.putExtra("APP_PACKAGE", app.getPackageName());
                context.startActivity(intent);
            } else if (manage) {
                app.setSelected(!app.isSelected());
                // The holder's current position is used instead of the bound position, which may
                // be stale after list changes.
                notifyItemChanged(holder.getBindingAdapterPosition());
                // The listener is optional; without one the toggle only changes the flag and the
                // row.
                if (listener != null) {
                    listener.handle(app);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the three views once per inflated row and reuses them on every bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final ImageView check;

        ViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.app_icon);
            name = view.findViewById(R.id.app_name);
            check = view.findViewById(R.id.app_check);
        }
    }
}
