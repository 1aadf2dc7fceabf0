/*
 * Shows the detail screen for one app. The app arrives as a serialized ApplicationItem in the
 * intent extra "application details", or comes from ApplicationItemProvider's current item when
 * that extra is absent. bindAppDetails then fills in the name, status, install and update dates
 * and icon from PackageManager. The settings button opens the system app-details page through
 * openSettingsFor and openAppSettings. The permissions button starts PermissionActivity with the
 * app's requested permissions, filtered against PERMISSIONS. onCreate must find every view before
 * binding, because bindAppDetails writes straight into those view fields.
 */
package tr.com.pelvedor.mobilesecurity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import unnamed.ApplicationItem;
import unnamed.ApplicationItemProvider;

public class ApplicationDetailsActivity extends AppCompatActivity {
    /**
     * Only permissions in this list reach PermissionActivity; isSensitivePermission checks them by
     * exact string match with a linear scan, so entries must be full platform permission names.
     */
    public static final String[] PERMISSIONS = {
            "android.permission.READ_CALL_LOG",
            "android.permission.WRITE_CALL_LOG",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.ACTIVITY_RECOGNITION",
            "android.permission.CAMERA",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.RECORD_AUDIO",
            "android.permission.SEND_SMS",
            "android.permission.READ_SMS",
            "android.permission.WRITE_SMS",
            "android.permission.READ_CALENDAR",
            "android.permission.WRITE_CALENDAR",
            "android.permission.READ_PHONE_STATE",
            "android.permission.READ_CONTACTS",
    };

    // Fields to store app details
    public ImageView appIcon;
    public TextView appNameText;
    public View settingsButton;
    public TextView statusText, firstInstallText, lastUpdateText;
    public View unusedView;
    public View permissionsButton;
    public long firstInstallTime;
    public long lastUpdateTime;
    public ApplicationItem appDetails;
    public List appPermissions = new ArrayList();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_application_details);
        // Set up the toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_title));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back));
        }
        // Initialize views
        appIcon = findViewById(R.id.app_icon);
        appNameText = findViewById(R.id.app_name);
        settingsButton = findViewById(R.id.app_settings);
        statusText = findViewById(R.id.app_status);
        firstInstallText = findViewById(R.id.first_install_date);
        lastUpdateText = findViewById(R.id.last_update_date);
        unusedView = findViewById(R.id.app_details_view);
        permissionsButton = findViewById(R.id.permissions_button);
        // Get app details from intent
        Intent intent = getIntent();
        // A missing extra yields null and takes the provider path below.
        appDetails = (ApplicationItem) intent.getSerializableExtra("application details");
        // If app details are provided, bind them to the UI
        if (appDetails != null) {
            bindAppDetails(appDetails);
        } else {
            // Fetch app details if not provided
            bindAppDetails(ApplicationItemProvider.getInstance().getCurrent());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Handle the back button press by finishing the activity
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void bindAppDetails(final ApplicationItem appDetails) {
        appNameText.setText(appDetails.getName());

        // Only the unavailable case writes statusText; otherwise the status text from the layout
        // is left as it is.
        if (!appDetails.hasStatus()) {
            statusText.setText(R.string.status_unavailable);
        }
        try {
            // Both values are epoch milliseconds taken from the installed package's PackageInfo,
            // which is looked up once per field.
            firstInstallTime = BaseApplication.getInstance().getPackageManager().getPackageInfo(appDetails.getPackageName(), 0).firstInstallTime;
            lastUpdateTime = BaseApplication.getInstance().getPackageManager().getPackageInfo(appDetails.getPackageName(), 0).lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            // A package name that isn't installed shows today's date in both fields instead of
            // failing the screen.
            firstInstallTime = Calendar.getInstance().getTimeInMillis();
            lastUpdateTime = Calendar.getInstance().getTimeInMillis();
        }
        // Uses month/day/year in the device's default locale and time zone; for example, a time of
        // 0 shows as 01/01/1970 when the zone is UTC.
        DateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
        String dateOfFirstInstall = formatter.format(new Date(firstInstallTime));
        String dateOfLastUpdate = formatter.format(new Date(lastUpdateTime));
        firstInstallText.setText(dateOfFirstInstall);
        lastUpdateText.setText(dateOfLastUpdate);
        // Like the dates, a missing package falls back, here to the system default icon.
        try {
            Drawable icon = BaseApplication.getInstance().getPackageManager().getApplicationIcon(appDetails.getPackageName());
            appIcon.setImageDrawable(icon);
        } catch (PackageManager.NameNotFoundException e) {
            appIcon.setImageDrawable(BaseApplication.getInstance().getPackageManager().getDefaultActivityIcon());
        }
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures the final parameter appDetails rather than the field, so
                // it always opens settings for the app bound in this call.
                openSettingsFor(ApplicationDetailsActivity.this, appDetails.getPackageName());
            }
        });
        // Computed once at bind time, so PermissionActivity receives the package's permissions as
        // they were when the screen was bound.
        final List permissions = getRequestedSensitivePermissions(appDetails.getPackageName());
        permissionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ApplicationDetailsActivity.this, PermissionActivity.class);
                Bundle bundle = new Bundle();
                // The cast holds because getRequestedSensitivePermissions always builds an
                // ArrayList.
                bundle.putStringArrayList("Permissions", (ArrayList<String>) permissions);
                // The app goes out under a different key from the one onCreate reads.
                bundle.putSerializable("application details from app detail", appDetails);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    public final void openAppSettings(String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: scheme tells the settings screen which app to open, for example
        // package:com.example.app.
        Uri uri = Uri.parse("package:" + packageName);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Static entry point used by the settings listener; it forwards to the instance method on the
     * given activity.
     */
    public static void openSettingsFor(ApplicationDetailsActivity activity, String packageName) {
        activity.openAppSettings(packageName);
    }

    public final boolean isSensitivePermission(String permission) {
        for (String sensitivePermission : PERMISSIONS)
            if (sensitivePermission.equals(permission)) return true;
        return false;
    }

    /**
     * Returns an empty list rather than null when the package is unknown or requests nothing, and
     * keeps the order of requestedPermissions otherwise.
     */
    public final List getRequestedSensitivePermissions(String packageName) {
        List permissionList = new ArrayList();
        PackageManager packageManager = getPackageManager();
        try {
            // GET_PERMISSIONS is needed for requestedPermissions to be filled, and the array can
            // still be null for a package that requests none, hence the check below.
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            String[] requestedPermissions = packageInfo.requestedPermissions;
            if (requestedPermissions != null) {
                for (String permission : requestedPermissions)
                    if (isSensitivePermission(permission)) permissionList.add(permission);
            }
            return permissionList;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return permissionList;
        }
    }
}
