package tr.com.pelvedor.mobilesecurity.fragments;

import tr.com.pelvedor.mobilesecurity.R;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.android.billingclient.api.d;
import com.android.billingclient.api.e;
import com.android.billingclient.api.f;

import java.util.ArrayList;
import java.util.List;

import unnamed.BillingConnectionListener;
import unnamed.ImmutableItemList;
import unnamed.TextUtils2;

/**
 * Connection callbacks for one LicenseFragment. Every change goes through that fragment's static
 * helpers.
 */
public class LicenseBillingListener implements BillingConnectionListener {

    // The reference to the fragment
    public final LicenseFragment fragment;

    // Basic constructor
    public LicenseBillingListener(LicenseFragment licenseFragment) {
        this.fragment = licenseFragment;
    }

    @Override // callback interface
    public void onSetupFinished(d billingResult) {
        // Shows loading and stores the result code that showBillingStatusToast later reads.
        LicenseFragment.setLoadingState(fragment, true);

        LicenseFragment.setResponseCode(fragment, billingResult.c());
        if (billingResult.c() == 0) {

            // This product id must match PRODUCT_ID in verifyPurchaseWithServer.
            ImmutableItemList<f.b> products = ImmutableItemList.of(
                    f.b.b()
                            .b("pelvedor.mobilesecurity.subscription.12months.auto.renew.1")
                            .c("subs")
                            .a()
            );

            f queryProductDetailsParams =
                    f
                            .a()
                            .b(products)
                            .a();

            LicenseFragment.getBillingClient(fragment).f(queryProductDetailsParams, (productDetailsResult, productDetailsList) -> {
                if (LicenseFragment.getBillingClient(fragment).c("subscriptions").c() == 0) {
                    List<e> products1;

                    if (productDetailsList != null)
                        products1 = productDetailsList.getProductList();
                    else
                        products1 = null;

                    if (products1 != null) {
                        LicenseFragment.setProductDetailsList(new ArrayList<>(products1));
                        // Each product overwrites productDetails, offerToken and price, so the
                        // last product in the list wins.
                        for (e p : LicenseFragment.getProductDetailsList()) {

                            LicenseFragment.setProductDetails(fragment, p);
                            List<e.e_2> offers = p.f();
                            if (offers != null) {
                                for (e.e_2 result : offers) {
                                    String basePlanId = result.a();
                                    // Skip free trial offers
                                    if (!TextUtils2.isEmpty(basePlanId) && TextUtils2.contains(basePlanId, "freetrial")) {
                                        continue;
                                    }
                                    LicenseFragment.setOfferToken(fragment, result.b());
                                    for(e.c it :result.c().a()) {
                                        LicenseFragment.setPrice(it.a());

                                    }


                                    break;
                                }
                            }
                            LicenseFragment.setProductId(p.a());
                            LicenseFragment.triggerUiUpdate(fragment);
                            // The flag is cleared before launching, so a pending purchase launches
                            // once.
                            if (LicenseFragment.isPendingPurchase(fragment) && LicenseFragment.getProductDetails(fragment) != null) {
                                LicenseFragment.setPendingPurchase(fragment, false);
                                LicenseFragment.startPurchase(fragment);
                            }
                        }
                    }
                    // After the product query, owned subscriptions are checked again.
                    LicenseFragment.refreshPurchases(fragment);
                }
            });
        }
    }

    @Override
    public void onDisconnected() {
        // Counts 0 to 4 each schedule another attempt 200 ms later, so five retries happen. The
        // next disconnect shows a toast, resets the count and schedules nothing.
        if (LicenseFragment.getRetryCount(fragment) == 5){
            fragment.runOnUi(() -> Toast.makeText(fragment.requireContext(), fragment.getString(R.string.billing_connection_failed), Toast.LENGTH_SHORT).show());
          LicenseFragment.setRetryCount(fragment, 0);
        }else {
            LicenseFragment.incrementRetryCount(fragment);
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (LicenseFragment.getBillingClient(fragment) != null)
                    LicenseFragment.getBillingClient(fragment).h(LicenseFragment.getBillingStateListener(fragment));
            },200);
        }
    }
}
