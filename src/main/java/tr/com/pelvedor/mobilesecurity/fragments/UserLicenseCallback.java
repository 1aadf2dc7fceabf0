package tr.com.pelvedor.mobilesecurity.fragments;

import unnamed.LicenseCallback;
import unnamed.LicenseRequest;
import unnamed.LicenseResponse;

/**
 * Both outcomes are handled the same way: the views are rebuilt from the stored settings on the UI
 * thread. The registered flag and the response are not used.
 */
public class UserLicenseCallback implements LicenseCallback {
    private final UserPageFragment fragment;
    public UserLicenseCallback(UserPageFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onResult(boolean registered, LicenseRequest request) {
        // The refresh touches views, so it is posted to the UI thread rather than run on the
        // callback's thread.
        fragment.runOnUi(() -> UserPageFragment.callUpdateLicenseViews(fragment));
    }

    @Override
    public void onError(LicenseResponse result) {
        fragment.runOnUi(() -> UserPageFragment.callUpdateLicenseViews(fragment));
    }
}
