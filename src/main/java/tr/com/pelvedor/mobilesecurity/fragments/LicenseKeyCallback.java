package tr.com.pelvedor.mobilesecurity.fragments;

import tr.com.pelvedor.mobilesecurity.R;

import unnamed.LicenseCallback;
import unnamed.LicenseRequest;
import unnamed.LicenseResponse;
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
            fragment.navigate(R.id.licenseKeyFragment, false, R.id.homeFragment, fragment.popUpToOptions(R.id.licenseResponsePopUpTarget, false));
        });
    }

    @Override
    public void onResult(boolean success, LicenseRequest request) {
        // A failed check is reported first. getResult() is read only when the check succeeded.
        if (!success) {
            fragment.runOnUi(() -> fragment.showDialog(fragment.getString(R.string.error_title), fragment.getString(R.string.license_check_failed)));
            return;
        }
        if (!TextUtils2.isValid(request.getResult())) {
            fragment.runOnUi(() -> fragment.showDialog(fragment.getString(R.string.error_title), fragment.getString(R.string.license_invalid)));
            return;
        }
        fragment.runOnUi(() -> fragment.navigate(R.id.licenseKeyFragment, false, R.id.homeFragment, fragment.popUpToOptions(R.id.licenseSuccessPopUpTarget, true)));
    }

}
