/*
 * Turns the result of a license check into a reaction on the LicenseKeyFragment that created it,
 * always through the fragment's runOnUi. A valid key navigates from the license screen to the home
 * destination. A check that fails, or a key the server refuses, shows an error dialog whose
 * message tells the two cases apart.
 */
package tr.com.pelvedor.mobilesecurity.fragments;

import tr.com.pelvedor.mobilesecurity.R;

import app.model.LicenseRequest;
import app.model.LicenseResponse;

import unnamed.LicenseCallback;

public class LicenseKeyCallback implements LicenseCallback {

    /**
     * This is the fragment whose activate handler built this callback. Every outcome uses it for
     * strings, dialogs and navigation.
     */
    public final LicenseKeyFragment fragment;

    public LicenseKeyCallback(LicenseKeyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLicenseValid(LicenseResponse response) {
        fragment.runOnUi(() -> {
            // The response is not read here. Any valid result navigates the same way.
            fragment.navigate(R.id.licenseKeyFragment, false, R.id.homeFragment, fragment.popUpToOptions(R.id.licenseResponsePopUpTarget, false));
        });
    }

    @Override
    public void onLicenseInvalid(boolean serverAnswered, LicenseRequest request) {
        // No answer from the server: the check failed. An answer here means the key was refused.
        if (!serverAnswered) {
            fragment.runOnUi(() -> fragment.showDialog(fragment.getString(R.string.error_title), fragment.getString(R.string.license_check_failed)));
            return;
        }
        fragment.runOnUi(() -> fragment.showDialog(fragment.getString(R.string.error_title), fragment.getString(R.string.license_invalid)));
    }

}
