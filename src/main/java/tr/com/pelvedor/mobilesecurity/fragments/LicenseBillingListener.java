/*
 * Reacts to the Play Billing client's connection events for one LicenseFragment, and reaches the
 * fragment's state only through its static accessors. When setup succeeds, it queries details for
 * the yearly subscription and picks the first offer that is not a free trial. It stores that
 * offer's details, token and price, repaints the screen, resumes a purchase that was waiting for
 * those details, and then re-checks owned purchases. When the service disconnects, it reconnects
 * after 200 ms until a retry limit is reached, then shows a failure toast.
 */
package tr.com.pelvedor.mobilesecurity.fragments;

import tr.com.pelvedor.mobilesecurity.R;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import unnamed.TextUtils2;

public class LicenseBillingListener implements BillingClientStateListener {

    // The reference to the fragment
    public final LicenseFragment fragment;

    // Basic constructor
    public LicenseBillingListener(LicenseFragment licenseFragment) {
        this.fragment = licenseFragment;
    }

    @Override // callback interface
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Shows the loading dialog for the whole product query; the error branch and the end of
        // the query callback both hide it again.
        LicenseFragment.setLoadingState(fragment, true);

        // Stored before branching so showBillingStatusToast can choose a toast from it; 0 is the
        // library's OK code and is the only code that leads to a product query.
        LicenseFragment.setResponseCode(fragment, billingResult.getResponseCode());
        if (billingResult.getResponseCode() == 0) {

            ImmutableList<QueryProductDetailsParams.Product> products = ImmutableList.of(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId("pelvedor.mobilesecurity.subscription.12months.auto.renew.1")
                            .setProductType("subs")
                            .build()
            );

            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams
                            .newBuilder()
                            .setProductList(products)
                            .build();

            // Everything product-related happens inside this callback, so productDetails and
            // offerToken stay unset until it runs, and until then launchBillingFlow keeps
            // deferring through pendingPurchase.
            LicenseFragment.getBillingClient(fragment).queryProductDetailsAsync(queryProductDetailsParams, (productDetailsResult, productDetailsList) -> {
                // If the device reports subscriptions as unsupported, the returned details are
                // ignored and purchases are not refreshed; only the loading dialog is hidden.
                if (LicenseFragment.getBillingClient(fragment).isFeatureSupported("subscriptions").getResponseCode() == 0) {
                    List<ProductDetails> products1;

                    if (productDetailsList != null)
                        products1 = productDetailsList;
                    else
                        products1 = null;

                    if (products1 != null) {
                        // Copied into the shared static list, so every LicenseFragment instance
                        // sees the latest query result.
                        LicenseFragment.setProductDetailsList(new ArrayList<>(products1));
                        for (ProductDetails p : LicenseFragment.getProductDetailsList()) {

                            // With several products, each iteration overwrites the fragment's
                            // product, token and price, so the last one wins; the query asks for
                            // one product.
                            LicenseFragment.setProductDetails(fragment, p);
                            List<ProductDetails.SubscriptionOfferDetails> offers = p.getSubscriptionOfferDetails();
                            if (offers != null) {
                                for (ProductDetails.SubscriptionOfferDetails result : offers) {
                                    String basePlanId = result.getOfferId();
                                    // Skip free trial offers
                                    if (!TextUtils2.isEmpty(basePlanId) && TextUtils2.contains(basePlanId, "freetrial")) {
                                        continue;
                                    }
                                    LicenseFragment.setOfferToken(fragment, result.getOfferToken());
                                    for(ProductDetails.PricingPhase it :result.getPricingPhases().getPricingPhaseList()) {
                                        // Each pricing phase overwrites the static price, so the
                                        // screen shows the formatted price of the last phase.
                                        LicenseFragment.setPrice(it.getFormattedPrice());

                                    }


                                    // Stops at the first offer that is not a free trial, so later
                                    // offers never replace its token or price.
                                    break;
                                }
                            }
                            LicenseFragment.setProductId(p.getProductId());
                            LicenseFragment.triggerUiUpdate(fragment);
                            // Completes a purchase the user asked for before details were loaded;
                            // the flag is cleared first so a later query does not launch a second
                            // flow.
                            if (LicenseFragment.isPendingPurchase(fragment) && LicenseFragment.getProductDetails(fragment) != null) {
                                LicenseFragment.setPendingPurchase(fragment, false);
                                LicenseFragment.startPurchase(fragment);
                            }
                        }
                    }
                    // Sends owned subscriptions to server verification, even if the user never
                    // taps subscribe.
                    LicenseFragment.refreshPurchases(fragment);
                }
                // Nothing else hides the loading dialog when no product or no subscription came.
                LicenseFragment.setLoadingState(fragment, false);
            });
        } else {
            LicenseFragment.setLoadingState(fragment, false);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Disconnects at counts 0 to 4 each schedule a reconnect and raise the count, giving five
        // retries. The sixth disconnect, at count 5, shows the toast, resets the count to 0 and
        // schedules nothing.
        if (LicenseFragment.getRetryCount(fragment) == 5){
            fragment.runOnUi(() -> Toast.makeText(fragment.requireContext(), fragment.getString(R.string.billing_connection_failed), Toast.LENGTH_SHORT).show());
          LicenseFragment.setRetryCount(fragment, 0);
        }else {
            LicenseFragment.incrementRetryCount(fragment);
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (LicenseFragment.getBillingClient(fragment) != null)
                    LicenseFragment.getBillingClient(fragment).startConnection(LicenseFragment.getBillingStateListener(fragment));
            },200);
        }
    }
}
