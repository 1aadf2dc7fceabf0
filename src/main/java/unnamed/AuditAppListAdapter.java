/*
 * Backs a RecyclerView of apps by keeping the full list in allItems and the rows on screen in
 * visibleItems. filter rebuilds visibleItems from allItems using a case-insensitive label match
 * and then sorts the rows by label. setItems replaces both lists and animates the change through
 * DiffUtil, matching rows by package name. bindItem fills one row and sends taps to accessibility
 * settings, to overlay-permission settings or to the listener, depending on the two mode flags
 * fixed at construction. Both list rebuilds run while holding the adapter's own lock.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AuditAppListAdapter extends RecyclerView.Adapter<AuditAppListAdapter.ItemViewHolder> {

    /**
     * Unfiltered source that filter reads from; only setItems replaces its contents.
     */
    public final List<AppInfo> allItems;
    /**
     * Every position used by getItemCount, bindItem and the diff callbacks indexes this list, not
     * allItems.
     */
    public final List<AppInfo> visibleItems;
    public final Context context;
    /**
     * When true, a tap on any row opens accessibility settings and ignores the listener.
     */
    public final boolean accessibilityShortcut;
    public final boolean overlayPermissionMode;
    public final AppClickListener clickListener;

    public AuditAppListAdapter(
        Context context,
        List<AppInfo> items,
        boolean isAccessibilityShortcut,
        boolean isOverlayPermissionMode,
        AppClickListener clickListener) {
        this.context = context;
        this.accessibilityShortcut = isAccessibilityShortcut;
        this.overlayPermissionMode = isOverlayPermissionMode;
        this.clickListener = clickListener;
        // Both lists are built as new ArrayLists, so later changes to the caller's list do not
        // reach the adapter.
        this.allItems = new ArrayList<>(items);
        this.visibleItems = new ArrayList<>(items);
    }
    
    public void filter(String query) {
        // A null query is treated as empty, which shows every item.
        if (query == null) query = "";
        
        // For example, "  Cam " becomes "cam", which matches the label "Camera" but not "Clock".
        String lowercaseQuery = query.toLowerCase().trim();
        
        synchronized (this) {
            visibleItems.clear();
            
            // On an empty query, every entry of allItems is copied across unchanged, nulls
            // included.
            if (lowercaseQuery.isEmpty()) {
                visibleItems.addAll(allItems);
            } else {
                for (AppInfo item : allItems) {
                    // Items with a null label can never match a non-empty query.
                    if (item != null && 
                        item.label != null && 
                        item.label.toLowerCase().contains(lowercaseQuery)) {
                        visibleItems.add(item);
                    }
                }
            }
            
            // Ordenação alfabética
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // A null label sorts as the empty string, so such items come first.
                visibleItems.sort(Comparator.comparing(app -> 
                    app.label != null ? app.label.toLowerCase() : ""));
            } else {
                Collections.sort(visibleItems, new Comparator<AppInfo>() {
                    @Override
                    public int compare(AppInfo o1, AppInfo o2) {
                        String name1 = o1.label != null ? o1.label.toLowerCase() : "";
                        String name2 = o2.label != null ? o2.label.toLowerCase() : "";
                        return name1.compareTo(name2);
                    }
                });
            }
        }
        
        // Notifica alterações
        notifyDataSetChanged();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemAppBinding binding = ItemAppBinding.inflate(LayoutInflater.from(context), parent, false);
        return new ItemViewHolder(binding);
    }

    public List<AppInfo> getCurrentList() {
        // Returns a copy, so callers can change it without affecting the adapter.
        return new ArrayList<>(visibleItems);
    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    public void setItems(List<AppInfo> items) {
        if (items == null) {
            items = new ArrayList<>();
        }
        List<AppInfo> finalItems = items;
        
        // The diff must be computed before the lists are cleared, because the callbacks read
        // visibleItems as the old list.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(
            new DiffUtil.Callback() {
                @Override
                public int getNewListSize() {
                    return finalItems.size();
                }

                @Override
                public int getOldListSize() {
                    return visibleItems.size();
                }

                @Override
                public boolean areItemsTheSame(int oldPos, int newPos) {
                    // Rows count as the same item only when the old package name is non-null and
                    // equal to the new one.
                    return oldPos < visibleItems.size() && newPos < finalItems.size()
                        && visibleItems.get(oldPos) != null && finalItems.get(newPos) != null
                        && visibleItems.get(oldPos).packageName != null 
                        && visibleItems.get(oldPos).packageName.equals(finalItems.get(newPos).packageName);
                }

                @Override
                public boolean areContentsTheSame(int oldPos, int newPos) {
                    return oldPos < visibleItems.size() && newPos < finalItems.size()
                        && visibleItems.get(oldPos) != null 
                        && visibleItems.get(oldPos).equals(finalItems.get(newPos));
                }
            });
            
        synchronized (this) {
            allItems.clear();
            // visibleItems is set to the whole new list, so any earlier filter query is not
            // reapplied until filter is called again.
            visibleItems.clear();
            allItems.addAll(items);
            visibleItems.addAll(items);
        }
        
        // Dispatching after the swap means the RecyclerView asks for positions that are already
        // valid in the new visibleItems.
        result.dispatchUpdatesTo(this);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int pos) {
        bindItem(holder, pos);
    }

    public void bindItem(ItemViewHolder holder, int pos) {
        // Stale or out-of-range positions are ignored instead of throwing.
        if (pos < 0 || pos >= visibleItems.size()) {
            return;
        }
        
        final AppInfo item = visibleItems.get(pos);
        if (item == null || holder.getBinding() == null) {
            return;
        }
        
        try {
            // Holders are recycled, so the icon and label are always overwritten or cleared;
            // otherwise a row could keep the previous item's image or text.
            if (item.icon != null) {
                holder.getBinding().icon.setImageDrawable(item.icon);
            } else {
                holder.getBinding().icon.setImageDrawable(null);
            }
            
            if (item.label != null) {
                holder.getBinding().label.setText(item.label);
            } else {
                holder.getBinding().label.setText("");
            }

            holder.getBinding().getRoot().setOnClickListener(v -> {
                // Priority order: accessibility shortcut mode, then overlay-permission mode, then
                // the uninstall callback.
                if (accessibilityShortcut) {
                    context.startActivity(new Intent("android.settings.ACCESSIBILITY_SETTINGS"));
                } else if (overlayPermissionMode) {
                    context.startActivity(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION"));
                } else if (clickListener != null && item.packageName != null) {
                    clickListener.onUninstallClick(item.packageName);
                }
            });

            // Returns true only when onSettingsClick was called, so the long press counts as
            // consumed only then.
            holder.getBinding().getRoot().setOnLongClickListener(v -> {
                if (clickListener != null && item.packageName != null) {
                    clickListener.onSettingsClick(item.packageName);
                    return true;
                }
                return false;
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        
        public final ItemAppBinding binding;
        
        public ItemViewHolder(ItemAppBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
        
        public ItemAppBinding getBinding() {
            return binding;
        }
    }
}
