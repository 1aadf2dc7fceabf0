/*
 * Backs a file-browser grid that starts at the shared storage root, lists one folder at a time and
 * keeps a scan selection across folders. The selection lives in selectedItems and is matched by
 * path, because openFolder builds new item objects on each visit; each item's selected flag is
 * restored from that list. Every change ends in notifySelection, which redraws and reports totals
 * to the selection listener. Folder loads report to the folder listener.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tr.com.pelvedor.mobilesecurity.R;
import tr.com.pelvedor.mobilesecurity.models.CustomScanItem;

/**
 * Grid of the entries of one folder (CustomScanActivity). Tapping a folder opens it; the check box
 * selects an entry for the scan. The selection is kept while moving between folders.
 */
public class CustomScanAdapter extends BaseAdapter {

    public final Context context;
    public final ScanSelectionListener selectionListener;
    public final FolderListener folderListener;
    public final List<CustomScanItem> items = new ArrayList<>();
    public final ArrayList<CustomScanItem> selectedItems = new ArrayList<>();

    public CustomScanAdapter(Context context, ScanSelectionListener selectionListener, FolderListener folderListener) {
        this.context = context;
        this.selectionListener = selectionListener;
        this.folderListener = folderListener;
        // Opening the first folder here calls the folder listener during construction, so it must
        // already be non-null.
        openFolder("/storage/emulated/0");
    }

    /**
     * Lists the folder's entries, folders first, by name. An unreadable folder lists nothing.
     */
    public void openFolder(String path) {
        items.clear();
        File[] files = new File(path).listFiles();
        if (files != null) {
            // Directories sort before files, then names compare ignoring case. A folder "Zip"
            // comes before a file "a.txt", and "b.txt" comes after "A.txt".
            Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
            for (File file : files) {
                // Each entry's check state comes from the kept selection, so returning to a folder
                // shows the earlier choices.
                items.add(new CustomScanItem(file.getName(), isSelected(file.getPath()), file.getPath(), file.isDirectory()));
            }
        }
        // Reports whether the folder has any entries. An unreadable folder, where listFiles
        // returns null, reports false.
        folderListener.onFolderLoaded(!items.isEmpty());
        notifyDataSetChanged();
    }

    /**
     * Only the entries of the open folder change; selections made in other folders stay.
     */
    public void setAllSelected(boolean selected) {
        for (CustomScanItem item : items) {
            setSelected(item, selected);
        }
        notifySelection();
    }

    /**
     * Unlike setAllSelected, this also drops selections made in other folders.
     */
    public void clearSelection() {
        selectedItems.clear();
        for (CustomScanItem item : items) {
            item.selected = false;
        }
        notifySelection();
    }

    public ArrayList<CustomScanItem> getSelectedItems() {
        return selectedItems;
    }

    public final boolean isSelected(String path) {
        for (CustomScanItem item : selectedItems) {
            if (item.getPath().equals(path)) return true;
        }
        return false;
    }

    public final void setSelected(CustomScanItem item, boolean selected) {
        item.selected = selected;
        // Compared by path, since the same file gets a new item object each time its folder is
        // opened; this keeps one entry per path.
        boolean listed = isSelected(item.getPath());
        if (selected && !listed) {
            selectedItems.add(item);
        } else if (!selected && listed) {
            // Removing by path also drops an item kept from an earlier visit to this folder.
            selectedItems.removeIf(s -> s.getPath().equals(item.getPath()));
        }
    }

    public final void notifySelection() {
        notifyDataSetChanged();
        // Passes the total selected anywhere and the number of unselected entries here. Ten
        // entries, three checked here and five selected overall give (5, 7).
        selectionListener.onSelectionChanged(selectedItems.size(), items.size() - countSelectedHere());
    }

    public final int countSelectedHere() {
        int count = 0;
        for (CustomScanItem item : items) {
            if (item.selected) count++;
        }
        return count;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CustomScanItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_custom_scan, parent, false);
        CustomScanItem item = getItem(position);
        TextView name = view.findViewById(R.id.item_name);
        CheckBox check = view.findViewById(R.id.item_check);
        name.setText(item.getName());
        name.setCompoundDrawablesWithIntrinsicBounds(0, item.custom ? R.drawable.ic_folder : R.drawable.ic_file, 0, 0);
        // The listener is cleared before setChecked so rebinding a recycled row does not fire the
        // previous item's listener and change its selection.
        check.setOnCheckedChangeListener(null);
        check.setChecked(item.selected);
        check.setOnCheckedChangeListener((button, checked) -> {
            setSelected(item, checked);
            notifySelection();
        });
        view.setOnClickListener(v -> {
            // Items with the custom flag get the folder icon and open on tap. Others toggle the
            // check box, which runs its listener and updates the selection.
            if (item.custom) {
                openFolder(item.getPath());
                selectionListener.onItemClicked(item);
            } else {
                check.toggle();
            }
        });
        return view;
    }
}
