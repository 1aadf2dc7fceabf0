package tr.com.pelvedor.mobilesecurity.billing;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Class name: BillingClientLifecycle
 */
public class BillingClientLifecycle implements LifecycleObserver,
                                               PurchasesUpdatedListener,
                                               BillingClientStateListener,
                                               SkuDetailsResponseListener,
                                               PurchaseHistoryResponseListener {

    // Initialize sku's
    public static final List SUBSCRIPTION_SKUS =
        Collections.unmodifiableList(new ArrayList<String>() {{
            // The count of entries here is the expected result count checked in
            // onSkuDetailsResponse.
            add("pelvedor.mobilesecurity.subscription.12months.auto.renew.1");
            }});

    // Billing client
    public BillingClient billingClient;

    // Application context
    public Application application;

    // Observed product details
    public MutableLiveData skuDetailsLiveData;

    //region Billing Client

    /**
     * "On create" Create a new BillingClient in onCreate().
     * Since the BillingClient can only be used once, we need to create a new instance
     * after ending the previous connection to the Google Play Store in onDestroy().
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void create() {
        // The application field must be assigned before ON_CREATE, because the client is built
        // from it.
        Log.d("BillingLifecycle", "ON_CREATE");

        // Create a new manager
        billingClient = BillingClient.newBuilder(application)
                        .setListener(this)
                        .enablePendingPurchases()
                        .build();
        boolean is_ready = billingClient.isReady();
        if (!is_ready) {
            // Start connection
            Log.d("BillingLifecycle", "BillingClient: Start connection...");
            // The SKU and purchase queries are not issued here. They run from
            // onBillingSetupFinished once setup reports code 0.
            billingClient.startConnection(this);
        }
    }

    /**
     * On destroy.
     * Terminate the connection to the billing client.
     * You can only use the client once, so create a new client in onCreate().
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        Log.d("BillingLifecycle", "ON_DESTROY");
        // This assumes create already ran; billingClient is not null-checked.
        if (billingClient.isReady()) {
            Log.d("BillingLifecycle", "BillingClient can only be used once -- closing connection");
            billingClient.endConnection();
        }
    }

    /**
     * onBillingServiceDisconnected()
     */
    @Override
    public void onBillingServiceDisconnected() {
        // Only logs. Nothing here reconnects or re-queries.
        Log.d("BillingLifecycle", "onBillingServiceDisconnected");
    }

    /**
     * Handles updated purchases.
     *
     * @param result the result c
     * @param purchases the purchases
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, List purchases) {

        // A BillingResult is always expected, but just in case we'll log the issue and do nothing
        if (result == null) {
            Log.wtf("BillingLifecycle", "onPurchasesUpdated: null BillingResult");
            return;
        }

        int responseCode = result.getResponseCode();
        String debugMessage = result.getDebugMessage();
        Log.d("BillingLifecycle", String.format("onPurchasesUpdated: %s %s", responseCode, debugMessage));

        // Codes with no case, such as 2, 3 or 6, get only the debug log above.
        switch (responseCode) {
            case 0: // OK
                // A null list is passed on as null, so processPurchases logs it as having no
                // purchases.
                if (purchases == null) {
                    Log.d("BillingLifecycle", "onPurchasesUpdated: null purchase list");
                    processPurchases(null);
                }
                else {
                    processPurchases(purchases);
                }
                break;
            case 1: // user canceled
                Log.i("BillingLifecycle", "onPurchasesUpdated: User canceled the purchase");
                break;
            case 7: // item already owned
                Log.i("BillingLifecycle", "onPurchasesUpdated: The user already owns this item");
                break;
            case 5: // developer error
                Log.e("BillingLifecycle", "onPurchasesUpdated: Developer error means that Google Play " +
                      "does not recognize the configuration. If you are just getting started, " +
                      "make sure you have configured the application correctly in the " +
                      "Google Play Console. The SKU product ID must match and the APK you " +
                      "are using must be signed with release keys."
                );
                break;
        }
    }

    /**
     * On billing setup finished.
     *
     * @param result the result c
     */
    @Override
    public void onBillingSetupFinished(BillingResult result) {

        // Unlike the other callbacks, this one does not check result for null.
        int code = result.getResponseCode();

        String msg = result.getDebugMessage();
        Log.d("BillingLifecycle", "onBillingSetupFinished: " + code + " " + msg);
        // Queries run only on code 0. On any other code nothing here retries.
        if (code == 0) {
            // The billing client is ready. You can query purchases here.
            querySkuDetails();
            queryPurchases();
        }
    }

    //endregion

    //region Data Querying

    @Override
    public void onPurchaseHistoryResponse(BillingResult result, List purchaseHistoryRecordList) {
        // The list is processed whatever response code result holds.
        processPurchases(purchaseHistoryRecordList);
    }

    /**
     * Queries the subscription purchases; the result is delivered to this listener.
     */
    public void queryPurchases() {
        boolean not_ready = !billingClient.isReady();
        if (not_ready) {
            Log.e("BillingLifecycle", "queryPurchases: BillingClient is not ready");
        }

        // Query subscriptions
        Log.d("BillingLifecycle", "queryPurchases: SUBS");
        // Uses the same "subs" type as querySkuDetails.
        billingClient.queryPurchaseHistoryAsync("subs", this);
    }

    /**
     * onSkuDetailsResponse:
     * Received Sku(s) from the subscriptions for this application.
     *
     * @param result the result c
     * @param skuDetailsList the sku details list
     */
    @Override
    public void onSkuDetailsResponse(BillingResult result, List skuDetailsList) {

        // A BillingResult is always expected, but just in case we'll log the issue and do nothing
        if (result == null) {
            Log.wtf("BillingLifecycle", "onSkuDetailsResponse: null BillingResult");
            return;
        }

        int responseCode = result.getResponseCode();
        String debugMessage = result.getDebugMessage();
        switch (responseCode) {
            case 0: // OK
                Log.i("BillingLifecycle", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                // With the single SKU above, this is 1.
                int expectedSkuDetailsCount = SUBSCRIPTION_SKUS.size();
                if (skuDetailsList == null) {
                    // An empty map is posted so observers still get a value instead of keeping the
                    // old one.
                    skuDetailsLiveData.postValue(Collections.emptyMap());
                    Log.e("BillingLifecycle", "onSkuDetailsResponse: " +
                        "Expected " + expectedSkuDetailsCount + ", " +
                        "Found null SkuDetails. " +
                        "Check to see if the SKUs you requested are correctly published " +
                        "in the Google Play Console.");
                }
                else {
                    Map<String, SkuDetails> newSkuDetailsMap = new HashMap<>();

                    Iterator it = skuDetailsList.iterator();
                    while (it.hasNext()) {
                        SkuDetails skuDetails = (SkuDetails)it.next();
                        // Entries with equal keys collapse, and the last one wins, so the map can
                        // be smaller than the list.
                        newSkuDetailsMap.put(skuDetails.getSku(), skuDetails);
                    }
                    // Posted before the count check, so a short result is still published.
                    // postValue delivers on the main thread, and a value posted before delivery is
                    // replaced by a newer one.
                    skuDetailsLiveData.postValue(newSkuDetailsMap);
                    int skuDetailsCount = newSkuDetailsMap.size();
                    if (skuDetailsCount == expectedSkuDetailsCount) {
                        Log.i("BillingLifecycle", "onSkuDetailsResponse: Found " + skuDetailsCount + " SkuDetails");
                    }
                    else {
                        Log.e("BillingLifecycle", "onSkuDetailsResponse: " +
                            "Expected " + expectedSkuDetailsCount + ", " +
                            "Found " + skuDetailsCount + " SkuDetails. " +
                            "Check to see if the SKUs you requested are correctly published " +
                            "in the Google Play Console.");
                    }
                }
                break;
            // Service and configuration failures are logged as errors. The LiveData is left
            // unchanged.
            case -1: // service disconnected
            case 2: // service unavailable
            case 3: // billing unavailable
            case 4: // item unavailable
            case 5: // developer error
            case 6: // error
                Log.e("BillingLifecycle", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            case 1: // user canceled
                Log.i("BillingLifecycle", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                break;
        // These response codes are not expected.
            default:
                Log.wtf("BillingLifecycle", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
        }
    }

    /**
     * Processes a list of purchases.
     *
     * @param purchases the purchases
     */
    public final void processPurchases(List purchases) {

        if (purchases != null) {
            Log.d("BillingLifecycle", "processPurchases: " + purchases.size() + " purchase(s)");
        }
        else {
            Log.d("BillingLifecycle", "processPurchases: with no purchases");
        }
        if (!isUnchangedPurchaseList(purchases)) {
            // changed purchase lists are not handled
            Log.d("BillingLifecycle", "processPurchases: Purchase list has changed");
            return;
        }
        Log.d("BillingLifecycle", "processPurchases: Purchase list has not changed");
    }

    //endregion

    //region Helper Functions

    /**
     * Returns true if the purchase list has not changed.
     *
     * @param newPurchaseList the new purchase list
     *
     * @return the boolean
     */
    public final boolean isUnchangedPurchaseList(List newPurchaseList) {
        return false;
    }

    //endregion

    public void querySkuDetails() {
        Log.d("BillingLifecycle", "querySkuDetails");

        // Requests exactly the SUBSCRIPTION_SKUS list under the "subs" type. skuDetailsLiveData
        // must be set before the response arrives.
        SkuDetailsParams params =
            SkuDetailsParams.newBuilder()
            .setType("subs")
            .setSkusList(SUBSCRIPTION_SKUS)
            .build();
        Log.i("BillingLifecycle", "querySkuDetailsAsync");
        billingClient.querySkuDetailsAsync(params, this);
    }
}
