/*
 * Builds lists of installed apps, each entry an AppInfo of package name, label and icon, grouped
 * by what the apps may access. getAppsForCategory maps a category number to one of the list
 * builders and caches the result through CachedAppScanner. Most builders pass a permission array
 * to getAppsWithPermissions, which scans every installed package and checks the grant flags. The
 * device admin, accessibility and overlay lists each query their own system source instead.
 * Packages that cannot be resolved are logged and skipped, so a list can be shorter than the raw
 * system data but never fails as a whole.
 */
package unnamed;

import android.Manifest;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.accessibility.AccessibilityManager;

import java.util.ArrayList;
import java.util.List;

public abstract class AppListKt {

    /**
     * Returns the cached list when one exists, otherwise builds it for the category and caches it.
     * For example, category 9 builds the location list once, and later calls with 9 return the
     * same cached list without rescanning packages.
     */
    public static List getAppsForCategory(Context context, int category) {
        if (CachedAppScanner.getCachedApps(category) != null) {
            return CachedAppScanner.getCachedApps(category);
        }
        List apps;
        // Only categories 7 through 16 have builders; every other value falls to the default
        // branch.
        switch (category) {
            case 7:
                apps = getDeviceAdminApps(context);
                break;
            case 8:
                apps = getBillingApps(context);
                break;
            case 9:
                apps = getLocationApps(context);
                break;
            case 10:
                apps = getPhoneStateApps(context);
                break;
            case 11:
                apps = getSensitiveDataApps(context);
                break;
            case 12:
                apps = getMicCameraApps(context);
                break;
            case 13:
                apps = getSmsAppList(context);
                break;
            case 14:
                apps = getContactsAppList(context);
                break;
            case 15:
                apps = getAccessibilityServiceApps(context);
                break;
            case 16:
                apps = getOverlayApps(context);
                break;
            default:
                // An unknown category yields an empty list, which is cached like any other result.
                apps = new ArrayList();
                break;
        }
        // The result is cached even when empty, so it is returned from the cache on later calls
        // instead of being rebuilt.
        CachedAppScanner.putCachedApps(category, apps);
        return apps;
    }

    public static List getSmsAppList(Context context) {
        // A single permission, so the OR mode below means "granted READ_SMS".
        String[] smsPermissions = {Manifest.permission.READ_SMS};
        return getAppsWithPermissions(context, smsPermissions, false);
    }

    public static List getAccessibilityServiceApps(Context context) {
        List apps = new ArrayList();

        // The service lookup can return null, in which case the method returns an empty list.
        AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);

        if (accessibilityManager != null) {
            // FEEDBACK_ALL_MASK asks for enabled services of every feedback type, so no enabled
            // service is filtered out by its feedback kind.
            List<AccessibilityServiceInfo> enabledServices = accessibilityManager.getEnabledAccessibilityServiceList(
                    AccessibilityServiceInfo.FEEDBACK_ALL_MASK
            );

            if (enabledServices != null) {
                PackageManager packageManager = context.getPackageManager();
                // Each service is added separately, so an app with two enabled services appears
                // twice in the result.
                for (AccessibilityServiceInfo service : enabledServices) {
                    // A service ID has the form package/class, so the part before the first slash
                    // is the package name; "pkg.name/.Svc" gives "pkg.name".
                    String packageName = service.getId().split("/")[0];
                    try {
                        ApplicationInfo pm = packageManager.getApplicationInfo(packageName, 0);

                        String appName = packageManager.getApplicationLabel(pm).toString();
                        Drawable appIcon = packageManager.getApplicationIcon(pm);

                        apps.add(new AppInfo(packageName, appName, appIcon));
                    } catch (Exception e) {
                        // Any failure to resolve a package skips only that service; the loop
                        // continues with the rest.
                        e.printStackTrace();
                    }
                }
            }
        }

        return apps;
    }

    public static List getContactsAppList(Context context) {
        String[] contactsPermissions = {
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_CALL_LOG
        };
        // AND mode: an app is listed only if it holds both READ_CONTACTS and READ_CALL_LOG.
        return getAppsWithPermissions(context, contactsPermissions, true);
    }

    /**
     * Lists installed apps that were granted the given permissions. With contactsMode every
     * permission must be granted; otherwise any one is enough. For example, {READ_CONTACTS,
     * READ_CALL_LOG} with contactsMode true excludes an app granted only READ_CONTACTS.
     */
    public static List getAppsWithPermissions(Context context, String[] permissions, boolean contactsMode) {
        PackageManager pm = context.getPackageManager();
        // This call lists packages but gives no permission data, so each package is queried again
        // below with GET_PERMISSIONS.
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        List result = new ArrayList<>();

        for (ApplicationInfo packageInfo : packages) {
            try {
                PackageInfo pi = pm.getPackageInfo(packageInfo.packageName, PackageManager.GET_PERMISSIONS);
                // Apps that request no permissions at all can never match and are left out.
                if (pi.requestedPermissions != null) {
                    boolean match;
                    if (contactsMode) {
                        // AND mode: all permissions must be granted
                        match = true;
                        outer:
                        for (String requiredPermission : permissions) {
                            boolean granted = false;
                            for (int i = 0; i < pi.requestedPermissions.length; i++) {
                                // requestedPermissionsFlags runs parallel to requestedPermissions,
                                // and only the GRANTED bit counts, so a permission that was
                                // requested but denied does not match.
                                if ((pi.requestedPermissionsFlags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0 &&
                                        pi.requestedPermissions[i].equals(requiredPermission)) {
                                    granted = true;
                                    break;
                                }
                            }
                            if (!granted) {
                                match = false;
                                // The first required permission that is not granted ends the
                                // search for this app.
                                break outer;
                            }
                        }
                    } else {
                        // OR mode: any permission granted
                        match = false;
                        for (String appPermission : permissions) {
                            for (int i = 0; i < pi.requestedPermissions.length; i++) {
                                if ((pi.requestedPermissionsFlags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0 &&
                                        pi.requestedPermissions[i].equals(appPermission)) {
                                    match = true;
                                    break;
                                }
                            }
                            // One granted permission from the list is enough, so the outer loop
                            // stops at the first hit.
                            if (match) break;
                        }
                    }

                    // Both halves of this test reduce to match, so the mode affects only how match
                    // was computed.
                    if ((contactsMode && match) || (!contactsMode && match)) {
                        String appName = pm.getApplicationLabel(packageInfo).toString();
                        Drawable icon = pm.getApplicationIcon(packageInfo);
                        result.add(new AppInfo(packageInfo.packageName, appName, icon));
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // A package that cannot be found, for example one removed after the listing, is
                // logged and skipped.
                e.printStackTrace();
            }
        }

        return result;
    }

    public static List getDeviceAdminApps(Context context) {
        List apps = new ArrayList<>();

        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (dpm != null) {
            // getActiveAdmins gives null when there are no active admins, which leaves the list
            // empty.
            List<ComponentName> admins = dpm.getActiveAdmins();
            if (admins != null) {
                PackageManager pm = context.getPackageManager();
                // The list has one entry per admin component, so an app with two admin receivers
                // appears twice.
                for (ComponentName admin : admins) {
                    String packageName = admin.getPackageName();
                    try {
                        ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
                        String appName = pm.getApplicationLabel(appInfo).toString();
                        Drawable icon = pm.getApplicationIcon(appInfo);
                        apps.add(new AppInfo(packageName, appName, icon));
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return apps;
    }

    public static List getOverlayApps(Context context) {
        List apps = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        for (ApplicationInfo pkg : packages) {
            try {
                // Unlike getAppsWithPermissions, this check looks only at whether the permission
                // is requested, not whether it is granted.
                PackageInfo pkgInfo = pm.getPackageInfo(pkg.packageName, PackageManager.GET_PERMISSIONS);
                if (pkgInfo.requestedPermissions != null) {
                    for (String perm : pkgInfo.requestedPermissions) {
                        if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(perm)) {
                            String appName = pm.getApplicationLabel(pkg).toString();
                            Drawable icon = pm.getApplicationIcon(pkg);
                            apps.add(new AppInfo(pkg.packageName, appName, icon));
                            // Stops after the first match, so each app is added at most once.
                            break;
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return apps;
    }


    public static List getPhoneStateApps(Context context) {
        // OR mode: either phone state or contacts access is enough.
        String[] permissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS};
        return getAppsWithPermissions(context, permissions, false);
    }

    public static List getSensitiveDataApps(Context context) {
        String[] permissions = {
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_CALL_LOG,
                Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CALENDAR,
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO
        };
        // OR mode over eight permissions: holding any one of them lists the app.
        return getAppsWithPermissions(context, permissions, false);
    }

    public static List getMicCameraApps(Context context) {
        String[] permissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
        // Either microphone or camera access is enough.
        return getAppsWithPermissions(context, permissions, false);
    }

    public static List getLocationApps(Context context) {
        String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        // contactsMode false means either coarse or fine location is enough.
        return getAppsWithPermissions(context, permissions, false);
    }

    public static List getBillingApps(Context context) {
        // The billing permission is given as a literal string because android.Manifest.permission
        // has no constant for it.
        String[] permissions = {"com.android.vending.BILLING"};
        return getAppsWithPermissions(context, permissions, false);
    }
}
