/*
 * Drives the application details screen into the permission screen. The first test installs a
 * package requesting INTERNET, READ_SMS and CAMERA, opens its details, clicks the permissions
 * button and expects only READ_SMS then CAMERA, in request order. The second opens details for a
 * package never installed and expects a default icon and an empty list.
 */
package tr.com.pelvedor.mobilesecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ApplicationItem;

@RunWith(RobolectricTestRunner.class)
public class ApplicationDetailsActivityTest {
    @Test
    public void listsSensitivePermissionsAndPermissionScreenShowsThem() {
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.example.sms";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pi.packageName;
        pi.applicationInfo.nonLocalizedLabel = "Sms Reader";
        pi.requestedPermissions = new String[]{Manifest.permission.INTERNET, Manifest.permission.READ_SMS, Manifest.permission.CAMERA};
        // One flag per requested permission keeps the two arrays the same length; all are zero.
        pi.requestedPermissionsFlags = new int[3];
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
        // Gives the installed package an icon for the details screen to load.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon(pi.packageName, new ColorDrawable());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplicationDetailsActivity.class)
                .putExtra("application details", new ApplicationItem("Sms Reader", "com.example.sms", null));
        ApplicationDetailsActivity details = Robolectric.buildActivity(ApplicationDetailsActivity.class, intent).setup().get();
        details.permissionsButton.performClick();

        // Robolectric records started intents instead of launching them, so the permission screen
        // is built from the recorded intent.
        Intent opened = shadowOf(details).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), opened.getComponent().getClassName());
        PermissionActivity permissions = Robolectric.buildActivity(PermissionActivity.class, opened).setup().get();
        ListAdapter shown = permissions.permissionList.getAdapter();
        // Two of three: INTERNET is left out of the list.
        assertEquals(2, shown.getCount());
        assertEquals(Manifest.permission.READ_SMS, shown.getItem(0));
        assertEquals(Manifest.permission.CAMERA, shown.getItem(1));
    }

    @Test
    public void anAppRemovedBeforeItsDetailsOpenShowsTheDefaultIconAndNoPermissions() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplicationDetailsActivity.class)
                .putExtra("application details", new ApplicationItem("Gone", "com.example.gone", null));
        ApplicationDetailsActivity details = Robolectric.buildActivity(ApplicationDetailsActivity.class, intent).setup().get();
        // Without an installed package the icon view still holds a drawable.
        assertNotNull(details.appIcon.getDrawable());

        details.permissionsButton.performClick();
        Intent opened = shadowOf(details).getNextStartedActivity();
        PermissionActivity permissions = Robolectric.buildActivity(PermissionActivity.class, opened).setup().get();
        assertEquals(0, permissions.permissionList.getAdapter().getCount());
    }
}
