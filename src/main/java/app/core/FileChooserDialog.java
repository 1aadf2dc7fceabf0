/*
 * Shows an Android dialog for browsing external storage and picking a file or folder, and reports
 * the picked path to a PathSelectedListener when OK is pressed. showDialog fills the shared items
 * list with the storage roots, wraps it in an adapter and builds the dialog. Each list click moves
 * currentPath up or down, or records fileName when the target is a file. updateView then refills
 * the same list in place, recomputes selectedPath and refreshes the label.
 */
package app.core;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import tr.com.pelvedor.mobilesecurity.BaseApplication;
import tr.com.pelvedor.mobilesecurity.R;

public class FileChooserDialog {
    public String rootPath = "";
    public String fileName = null;
    public String selectedPath = "";
    public String currentPath = "";
    public TextView pathLabel;
    public AlertDialog dialog;
    public List<String> items = null;
    /**
     * May be null; the OK button then does nothing and the dialog stays open.
     */
    public PathSelectedListener listener = null;
    public Context context;
    public ArrayAdapter<String> adapter = null;

    public interface PathSelectedListener {
        void onPathSelected(String p);
    }

    public FileChooserDialog(Context _context, PathSelectedListener _listener) {

        context = _context;
        rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        listener = _listener;

        // If canonicalisation throws, the absolute path is kept and the error message, or a
        // fallback text, is logged.
        try {
            rootPath = (new File(rootPath)).getCanonicalPath();
        } catch (IOException e) {
            String excMsg = !TextAndTimeUtils.isEmpty(e.getMessage()) ? e.getMessage() : "exception occured";
            Log.d("Acme FileHandler", excMsg);
        }
    }

    private void dismissDialog(View v) {
        dialog.cancel();
    }

    /**
     * Plain String.compareTo, so sorting is case-sensitive by character code: ".." comes first
     * because '.' sorts below digits and letters, and "Zeta/" sorts before "alpha/".
     */
    public static int compareStrings(String a, String b) {
        return a.compareTo(b);
    }

    public void show2() {
        showDialog("");
    }

    /**
     * The parameter only seeds currentPath; the selectedPath field keeps its old value until a
     * click runs updateView. The list always starts at the storage roots, whatever path is passed.
     */
    public final void showDialog(String selectedPath) {

        loadRootItems();
        currentPath = selectedPath;

        // The adapter wraps the items list itself, so later in-place changes to items appear after
        // notifyDataSetChanged.
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items);

        class FileItemClickListener implements AdapterView.OnItemClickListener
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Kept so that a click on a file can restore the directory that was being shown.
                String oldPath = currentPath;
                String relativePath = "" + parent.getAdapter().getItem(position);
                boolean updateView = true;

                // Root entries are absolute and replace currentPath outright; every other entry is
                // resolved relative to currentPath.
                if (!isAllowedPath(relativePath)) {
                    // Directory entries carry a trailing slash from listDirectory, which is
                    // stripped before joining.
                    if (relativePath.endsWith("/")) {
                        relativePath = relativePath.substring(0, relativePath.length() - 1);
                    }
                    String newPath = "/";

                    if (relativePath.equals("..")) { // go back
                        // updateView is told not to list a directory here, since items already
                        // hold the roots.
                        if (isAllowedPath(oldPath)) { // at a storage root: show the root list again
                            loadRootItems();
                            currentPath = "";
                            updateView = false;
                        } else { // not root? then go up to the parent directory
                            // Drops the last segment: "/a/b" becomes "/a", and "/a" becomes empty,
                            // which is replaced by "/".
                            currentPath = currentPath.substring(0, currentPath.lastIndexOf("/"));
                            if (TextAndTimeUtils.isEmpty(currentPath))
                                currentPath = newPath;
                        }
                    } else { // select a directory in the current path.
                        // For example, "/" plus "Music" gives "/Music", while "/sd" plus "Music"
                        // gives "/sd/Music".
                        if (currentPath.endsWith("/")) // check if we need to append another "/" before appending the selected file name
                            newPath = currentPath + relativePath;
                        else
                            newPath = currentPath + "/" + relativePath;
                        currentPath = newPath;
                    }
                } else {
                    currentPath = relativePath; // it must be an allowed path
                }

                // Cleared first so that a folder click after a file click no longer appends the
                // earlier file name.
                fileName = null;
                if ((new File(currentPath)).isFile()) {
                    // a file was selected: keep the previous directory as currentPath and store the file name separately,
                    // so the full file path is shown as selected
                    currentPath = oldPath;
                    fileName = relativePath; // we store selected file name/path
                }

                updateView(updateView);
            }
        }

        dialog = buildDialog(selectedPath, items, new FileItemClickListener()).create();
        dialog.show();
    }

    /**
     * The list is bound to the adapter field, so showDialog must create the adapter before calling
     * this; pathLabel is captured here for later use by updateView.
     */
    public final AlertDialog.Builder buildDialog(String selectedPath, List<String> items, AdapterView.OnItemClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.simple_file_dialog_select_folder);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.custom_scan_layout, null);
        LinearLayout relativelayout = (LinearLayout) layout.findViewById(R.id.custom_scan_linear_layout);

        pathLabel = (TextView) relativelayout.findViewById(R.id.custom_scan_layout_selected_path_textview);
        ListView list = (ListView) relativelayout.findViewById(R.id.custom_scan_layout_listview);

        list.setAdapter(adapter);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setOnItemClickListener(listener);

        // buttons
        Button btnCancel = (Button) relativelayout.findViewById(R.id.custom_scan_layout_cancel_button);
        btnCancel.setOnClickListener(new View.OnClickListener() {
                                         public void onClick(View v) {
                                             dismissDialog(v);
                                         }
                                     }
        );

        Button btnOk = (Button) relativelayout.findViewById(R.id.custom_scan_layout_ok_button);
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Reports selectedPath, which stays empty until an item is clicked, and closes the
                // dialog only when a listener was given.
                if (FileChooserDialog.this.listener != null) {
                    FileChooserDialog.this.listener.onPathSelected(FileChooserDialog.this.selectedPath);
                    dialog.cancel();
                }
            }
        });

        builder.setView(layout);
        builder.setCancelable(true);
        return builder;
    }

    /**
     * Whether ".." is offered depends on currentPath, not on the argument: it is left out only
     * when currentPath equals rootPath exactly. A path that does not exist yields just that
     * optional "..".
     */
    public final List<String> listDirectory(String path) {
        List<String> retList = new ArrayList<>();

        try {
            File dir = new File(path);

            if (!currentPath.equals(rootPath))
                retList.add("..");

            if (!dir.exists()) {
                return retList;
            }

            for (File f : dir.listFiles()) {
                if (f.isDirectory()) {
                    retList.add(f.getName() + "/");
                }
                else {
                    retList.add(f.getName());
                }
            }
        } catch (Exception ex) {
            // Any exception is logged, and the entries gathered so far are still sorted and
            // returned, so the caller always gets a list.
            String excMsg = !TextAndTimeUtils.isEmpty(ex.getMessage()) ? ex.getMessage() : "exception occured";
            Log.d("AcmeFileDialog", excMsg);
        }

        Collections.sort(retList, (o1, o2) -> compareStrings(o1, o2));

        return retList;
    }

    public ArrayList<String> getStorageRoots() {
        ArrayList<String> roots = new ArrayList<>();

        // Holds colon-separated mount paths, so "/mnt/sd1:/mnt/usb" yields "/", "/mnt/sd1" and
        // "/mnt/usb". An unset or empty value yields an empty list, and a value of only colons
        // splits to nothing and also yields none.
        String secondaryStorages = System.getenv("SECONDARY_STORAGE");
        if (!TextAndTimeUtils.isEmpty(secondaryStorages)) {
            String[] splitted = secondaryStorages.split(":");
            if (splitted.length > 0) {
                roots.add("/");
                Collections.addAll(roots, splitted);
            }
        }

        return roots;
    }

    // check if the given path is the root path or one of the secondary storage roots
    public final boolean isAllowedPath(String path) {
        if (TextAndTimeUtils.equalsNullable(rootPath, path)) {
            return true;
        }

        // The roots are read from the environment again on every call.
        ArrayList<String> storageRoots = getStorageRoots();
        if (storageRoots.size() == 0) {
            return false;
        }

        for (String s : storageRoots) { // some devices have multiple secondary storage roots. return true if any of them equals path
            if (TextAndTimeUtils.equalsNullable(s, path)) {
                return true;
            }
        }

        return false;
    }

    public final void loadRootItems() {

        // The same list instance is refilled rather than replaced because the adapter holds a
        // reference to it.
        if (items == null) {
            items = new ArrayList<>();
        }

        items.clear();
        items.add(rootPath); // the primary external storage
        ArrayList<String> storageRoots = getStorageRoots(); // secondary storages
        if (storageRoots.size() == 0) {
            return;
        }
        for (String s : storageRoots) { // some devices have multiple storage roots. add them to the items and we're good
            items.add(s);
        }
    }

    /**
     * With fileName set, the selection joins directory and file with one slash: "/sd" and "a.txt"
     * give "/sd/a.txt", and "/" and "a.txt" give "/a.txt". Without it, the current directory
     * itself is the selection, which lets a folder be picked.
     */
    public final void updateView(boolean reloadList) {

        if (reloadList) {
            items.clear();
            items.addAll(listDirectory(currentPath)); // we need to update the list if the clicked item was a directory, not file
        }

        String storageRootPath = currentPath;

        if (!TextAndTimeUtils.isEmpty(fileName)) {
            String format = currentPath.endsWith("/") ? "%s%s" : "%s/%s";
            storageRootPath = String.format(Locale.getDefault(), format, currentPath, fileName);
        }

        selectedPath = storageRootPath;
        String selectedPathText = BaseApplication.getAppContext().getString(R.string.simple_file_dialog_selected_path);
        String finalText = String.format(Locale.getDefault(), "%s %s", selectedPathText, storageRootPath);
        pathLabel.setText(finalText);
        adapter.notifyDataSetChanged();
    }

}
