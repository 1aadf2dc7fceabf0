package tr.com.pelvedor.mobilesecurity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.core.AppSettings;

/**
 * Settings screen for automatic updates. The checkbox mirrors the stored auto-update flag, and
 * every change is saved at once.
 */
public class SettingsUpdateActivity extends AppCompatActivity {
    public ProgressDialog progressDialog;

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
        // Seeded from stored settings. setChecked does not fire the click listeners below, so
        // nothing is saved here.
        checkBox.setChecked(AppSettings.getInstance().isAutoUpdate());
        // A tap anywhere on the row flips the checkbox itself, then persists the new state.
        layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                checkBox.setChecked(!checkBox.isChecked());
                AppSettings.getInstance().setAutoUpdate(checkBox.isChecked());
                AppSettings.getInstance().save();
            }
        });
        // A tap on the box has already toggled it, so only persisting remains.
        checkBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppSettings.getInstance().setAutoUpdate(checkBox.isChecked());
                AppSettings.getInstance().save();
            }
        });
        final View instantUpdateLayout = findViewById(R.id.activity_settings_update_update_instant_layout);
        instantUpdateLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showUpdateProgress(SettingsUpdateActivity.this);
            }
        });
    }

    public static void showUpdateProgress(SettingsUpdateActivity activity) {
        activity.showProgressDialog();
    }

    /**
     * Shows an indeterminate, cancelable wait dialog that uses one string for both title and
     * message, and keeps it in progressDialog.
     */
    public final void showProgressDialog() {
        final ProgressDialog progress = ProgressDialog.show(this, this.getResources().getString(R.string.please_wait),
                this.getResources().getString(R.string.please_wait), true);
        progress.setCancelable(true);
        this.progressDialog = progress;
        this.progressDialog.show();
    }
}
