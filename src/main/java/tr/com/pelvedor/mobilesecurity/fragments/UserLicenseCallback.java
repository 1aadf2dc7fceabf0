/*
 * Relays the result of a licence check to the user page. Whether the licence turns out valid or
 * invalid, it asks the fragment to rebuild its licence views on the UI thread.
 */
package tr.com.pelvedor.mobilesecurity.fragments;

import app.model.LicenseRequest;
import app.model.LicenseResponse;

import unnamed.LicenseCallback;

public class UserLicenseCallback implements LicenseCallback {
    private final UserPageFragment fragment;
    public UserLicenseCallback(UserPageFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onLicenseInvalid(boolean registered, LicenseRequest request) {
        fragment.runOnUi(() -> UserPageFragment.callUpdateLicenseViews(fragment));
    }

    @Override
    public void onLicenseValid(LicenseResponse result) {
        fragment.runOnUi(() -> UserPageFragment.callUpdateLicenseViews(fragment));
    }
}
