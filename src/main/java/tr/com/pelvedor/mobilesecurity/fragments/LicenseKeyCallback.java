package tr.com.pelvedor.mobilesecurity.fragments;

import unnamed.LicenseCallback;
import unnamed.LicenseRequest;
import unnamed.LicenseResponse;
import unnamed.NavDestinations;
import unnamed.StringResources;
import unnamed.TextUtils2;

/**
 * Turns license check results into navigation or error dialogs. Every UI step is posted through
 * runOnUi.
 */
public class LicenseKeyCallback implements LicenseCallback {

    public final LicenseKeyFragment fragment;

    public LicenseKeyCallback(LicenseKeyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(LicenseResponse response) {
        fragment.runOnUi(() -> {
            // Goes to home popping up to licenseResponsePopUpTarget, not inclusive. The success
            // path in onResult pops inclusively.
            fragment.navigate(NavDestinations.licenseKeyFragment, false, NavDestinations.homeFragment, fragment.popUpToOptions(NavDestinations.licenseResponsePopUpTarget, false));
        });
    }

    @Override
    public void onResult(boolean success, LicenseRequest request) {
        // A failed check is reported first. getResult() is read only when the check succeeded.
        if (!success) {
            fragment.runOnUi(() -> fragment.showDialog(fragment.getString(StringResources.error_title), fragment.getString(StringResources.license_check_failed)));
            return;
        }
        if (!TextUtils2.isValid(request.getResult())) {
            fragment.runOnUi(() -> fragment.showDialog(fragment.getString(StringResources.error_title), fragment.getString(StringResources.license_invalid)));
            return;
        }
        fragment.runOnUi(() -> fragment.navigate(NavDestinations.licenseKeyFragment, false, NavDestinations.homeFragment, fragment.popUpToOptions(NavDestinations.licenseSuccessPopUpTarget, true)));
    }

}
