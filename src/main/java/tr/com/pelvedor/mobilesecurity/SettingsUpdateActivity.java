/*
 * Settings screen for automatic updates, which also runs an update check on demand. The
 * auto-update checkbox starts from the saved setting, and a click on either the row or the box
 * saves the new value at once. The instant-update row shows a progress dialog, makes this activity
 * the UpdateManager listener, turns on auto-download and starts a check. The onStatus and
 * onFinished callbacks both close the update through endUpdate. endUpdate resets the manager,
 * gives the listener slot back to whoever held it before, dismisses the dialog and shows the
 * result. The dialog must therefore exist before any callback arrives.
 */
package tr.com.pelvedor.mobilesecurity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.core.AppSettings;
import app.core.UpdateListener;
import app.core.UpdateManager;
import app.model.ScanStatus;
import app.model.SyncRequest;

public class SettingsUpdateActivity extends AppCompatActivity implements UpdateListener {
    public ProgressDialog progressDialog;
    public UpdateListener previousListener;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_update);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        final View layout = findViewById(R.id.activity_settings_update_auto_update_layout);
        final CheckBox checkBox = (CheckBox) findViewById(R.id.activity_settings_update_auto_update_checkbox);
        checkBox.setChecked(AppSettings.getInstance().isAutoUpdate());
        layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A click on the row does not reach the box, so the row flips the box itself and
                // then saves the new state.
                checkBox.setChecked(!checkBox.isChecked());
                AppSettings.getInstance().setAutoUpdate(checkBox.isChecked());
                AppSettings.getInstance().save();
            }
        });
        checkBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The box has already toggled by the time its own click listener runs, so
                // isChecked() here is the new value.
                AppSettings.getInstance().setAutoUpdate(checkBox.isChecked());
                AppSettings.getInstance().save();
            }
        });
        final View instantUpdateLayout = findViewById(R.id.activity_settings_update_update_instant_layout);
        instantUpdateLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showUpdateProgress(SettingsUpdateActivity.this);
                // Hands on to the older update, as MainActivity's update button does; the listener
                // it had gets the updater back when this update ends.
                if (UpdateManager.getInstance().listener != SettingsUpdateActivity.this)
                    previousListener = UpdateManager.getInstance().listener;
                UpdateManager.getInstance().setListener(SettingsUpdateActivity.this);
                // Auto-download is switched on before check() so that it already applies to the
                // check this row starts.
                UpdateManager.getInstance().setAutoDownload(true);
                UpdateManager.getInstance().check();
            }
        });
    }

    @Override
    public void onStatus(SyncRequest request) {
        // Nothing newer ends the update here, as MainActivity reads it (the server's 404 reads as
        // version 0).
        if (request.getDatabaseVersion() <= AppSettings.getInstance().getDatabaseVersion())
            endUpdate(R.string.status_update_checked);
    }

    @Override
    public void onProgress(int progress) {
    }

    /**
     * A null status ends with update_check_failed, and a complete one that has not failed ends
     * with status_update_checked. A failed status ends nothing and waits for a later callback.
     */
    @Override
    public void onFinished(ScanStatus status) {
        // failed marks a patch in the middle of a chain, as MainActivity reads it.
        if (status == null || !status.failed)
            endUpdate(status != null && status.complete ? R.string.status_update_checked : R.string.update_check_failed);
    }

    /**
     * Posted through runOnUiThread so it can be called from any thread. The manager is reset
     * before previousListener is handed back, and progressDialog must already have been set by
     * showProgressDialog.
     */
    public final void endUpdate(int result) {
        runOnUiThread(() -> {
            UpdateManager.getInstance().reset();
            UpdateManager.getInstance().setListener(previousListener);
            progressDialog.dismiss();
            Toast.makeText(this, result, Toast.LENGTH_LONG).show();
        });
    }

    public static void showUpdateProgress(SettingsUpdateActivity activity) {
        activity.showProgressDialog();
    }

    public final void showProgressDialog() {
        // The final true makes the dialog indeterminate, and ProgressDialog.show displays it at
        // once.
        final ProgressDialog progress = ProgressDialog.show(this, this.getResources().getString(R.string.please_wait),
                this.getResources().getString(R.string.please_wait), true);
        progress.setCancelable(true);
        this.progressDialog = progress;
        this.progressDialog.show();
    }
}
