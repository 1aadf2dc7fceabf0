/*
 * Runs a file picker over device storage in a three-column grid. CustomScanAdapter is given this
 * activity for all of its arguments and reports back through the selection and folder callbacks
 * implemented here, which switch the selection toolbar, the empty state and the path label.
 * currentPath tracks the shown folder, starting at /storage/emulated/0. Tapping the path or
 * pressing back moves to the parent folder, and back at that root leaves for MainContentActivity.
 * The scan button hands the adapter's selected items to ScanPageActivity with scanType 3 and
 * closes this screen.
 */
package tr.com.pelvedor.mobilesecurity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tr.com.pelvedor.mobilesecurity.models.CustomScanItem;

import unnamed.CustomScanAdapter;
import app.core.TextAndTimeUtils;
import unnamed.FolderListener;
import unnamed.ScanSelectionListener;

public class CustomScanActivity extends AppCompatActivity implements ScanSelectionListener, FolderListener {

    public TextView pathText, countText;
    public View scanSelectedButton, emptyStateView;
    public Button selectAllButton, clearSelectionButton;

    public CustomScanAdapter adapter;
    public ActionBar actionBar;

    /**
     * Root of the browsed tree; each root check compares against this exact string, so a trailing
     * slash or another storage path is not treated as the root.
     */
    public String currentPath = "/storage/emulated/0";
    /**
     * Replaced by the adapter's list in startScanPage.
     */
    public List selectedFiles = new ArrayList();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_scan);

        // Set up the toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_title));
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_close));
        }

        // Initialize views
        countText = (TextView)findViewById(R.id.selected_count);
        clearSelectionButton = (Button)findViewById(R.id.clear_selection_button);
        selectAllButton = (Button)findViewById(R.id.select_all_button);
        scanSelectedButton = findViewById(R.id.scan_selected_button);
        emptyStateView = findViewById(R.id.empty_state);
        pathText = findViewById(R.id.current_path);

        // Set up GridView and Adapter
        GridView gridView = findViewById(R.id.file_grid);
        gridView.setNumColumns(3);
        // The activity is passed for every argument, so adapter events come back to
        // onSelectionChanged, onFolderLoaded and onItemClicked.
        adapter = new CustomScanAdapter(this, this, this);
        gridView.setAdapter(adapter);
        // Set up click listeners
        selectAllButton.setOnClickListener(this::selectAll);
        clearSelectionButton.setOnClickListener(this::clearSelection);
        scanSelectedButton.setOnClickListener(this::startScanPage);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Handle the back button press by navigating to the parent directory
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void selectAll(View view) {
        adapter.setAllSelected(true);
    }

    private void clearSelection(View view) {
        adapter.clearSelection();
    }

    @Override
    public void onSelectionChanged(int selectedSize, int unselectedSize) {
        // While any item is selected, the home button and path-label taps are disabled and the
        // bulk buttons appear; for example, selectedSize 3 shows "3 " followed by the
        // files_selected string.
        scanSelectedButton.setVisibility(selectedSize > 0 ? View.VISIBLE : View.GONE);
        if (selectedSize > 0) {
            countText.setText(String.format("%s %s", String.valueOf(selectedSize), getResources().getString(R.string.files_selected)));
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            clearSelectionButton.setVisibility(View.VISIBLE);
            selectAllButton.setVisibility(View.VISIBLE);
            pathText.setClickable(false);
        } else {
            countText.setText(R.string.select_files);
            clearSelectionButton.setVisibility(View.GONE);
            selectAllButton.setVisibility(View.GONE);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            pathText.setClickable(true);

        }
    }

    @Override
    public void onFolderLoaded(boolean isSelectAll) {
        // The flag is true when the folder has entries, as navigateUp and showDirectory compute
        // it, so true hides the empty state.
        emptyStateView.setVisibility(isSelectAll ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onItemClicked(CustomScanItem item) {
        // Handle item 'click' logic, update the path, etc.
        pathText.setText(item.getPath());
        currentPath = item.getPath();

        actionBar.setHomeAsUpIndicator(currentPath.equals("/storage/emulated/0") ? getResources().getDrawable(R.drawable.ic_close) : getResources().getDrawable(R.drawable.ic_back));
        // The path label only gets its navigateUp listener after the first item click, so tapping
        // the path does nothing before that.
        pathText.setOnClickListener(this::navigateUp);
        actionBar.setHomeAsUpIndicator(currentPath.equals("/storage/emulated/0") ?
                getResources().getDrawable(R.drawable.ic_close) : getResources().getDrawable(R.drawable.ic_back));
    }

    @Override
    public void onBackPressed() {
        // Sets the indicator for the folder being left; showDirectory then updates currentPath and
        // sets it again.
        actionBar.setHomeAsUpIndicator(currentPath.equals("/storage/emulated/0") ? getResources().getDrawable(R.drawable.ic_close) :
                getResources().getDrawable(R.drawable.ic_back));
        // At the root, back opens MainContentActivity and finishes instead of running the default
        // back behaviour.
        if (currentPath.equals("/storage/emulated/0")) {
            returnToMainContent();
        } else {
            showDirectory(currentPath);
        }
    }

    public final void startScanPage(View view)
    {
        // The list is cast to ArrayList<Parcelable> for the bundle, so getSelectedItems must
        // return an ArrayList whose items are Parcelable.
        selectedFiles = adapter.getSelectedItems();
        Intent scanPageIntent = new Intent(this, ScanPageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("file to scan", (ArrayList<Parcelable>) selectedFiles);
        scanPageIntent.putExtras(bundle);
        scanPageIntent.putExtra("scanType", 3);
        startActivity(scanPageIntent);
        // Finishing removes the picker from the back stack, so back from the scan page doesn't
        // return here.
        finish();
    }

    public final void navigateUp(View view) {
        // At the root there is no parent to show, so the path label stops being tappable and the
        // indicator becomes close.
        if (!currentPath.equals("/storage/emulated/0")) {
            File currentFile = new File(currentPath);
            // A folder that no longer exists leaves currentPath unchanged here.
            if (currentFile.exists()) {
                String newPath = currentFile.getParent();
                if (!TextAndTimeUtils.isEmpty(newPath)) {
                    File newPathFile = new File(newPath);
                    File[] files = newPathFile.listFiles();
                    // Emptiness is judged by listing the parent folder itself: a null from
                    // listFiles counts as empty, and a parent with, for example, 4 entries passes
                    // true and hides the empty state.
                    onFolderLoaded(files != null && files.length > 0);
                    // currentFile.getParent() equals newPath, so the adapter and the label show
                    // the same folder.
                    adapter.openFolder(currentFile.getParent());
                    if (pathText != null) {
                        pathText.setText(newPath);
                    }
                    currentPath = newPath;
                }
            }
        } else {
            pathText.setClickable(false);
            actionBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_close));
        }
    }
    /**
     * Unlike navigateUp this has no root check of its own; onBackPressed only calls it away from
     * the root. A folder that no longer exists still moves to its parent, so currentPath
     * changes.
     */
    public void showDirectory(String folderPath) {
        pathText.setText(folderPath);
        actionBar.setHomeAsUpIndicator(folderPath.equals("/storage/emulated/0") ? getResources().getDrawable(R.drawable.ic_close) : getResources().getDrawable(R.drawable.ic_back));
        // Move to the parent folder, even if this folder no longer exists
        File folder = new File(folderPath);
        // The inner check on newPath is what stops the move when the folder has no parent.
        if (folder.exists() || !TextAndTimeUtils.isEmpty(folder.getParent())) {
            String newPath = folder.getParent();
            if (!TextAndTimeUtils.isEmpty(newPath)) {
                File newPathFile = new File(newPath);
                File[] files = newPathFile.listFiles();
                onFolderLoaded(files != null && files.length > 0);
                adapter.openFolder(folder.getParent());
                if (pathText != null) {
                    pathText.setText(newPath);
                }
                currentPath = newPath;
            }
            // Refreshes the indicator from the possibly updated currentPath, so arriving at the
            // root shows close.
            actionBar.setHomeAsUpIndicator(currentPath.equals("/storage/emulated/0") ?
                    getResources().getDrawable(R.drawable.ic_close) : getResources().getDrawable(R.drawable.ic_back));
        }
    }
    /**
     * Starts MainContentActivity as a new screen and finishes this one, so the picker isn't left
     * under it.
     */
    public void returnToMainContent() {
        Intent selectScanIntent = new Intent(this, MainContentActivity.class);
        startActivity(selectScanIntent);
        finish();
    }
}
