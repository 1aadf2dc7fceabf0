/*
 * Shows the app's subscription state and lets the user obtain a license either through a Google
 * Play subscription or by typing a license key, with a remote licensing server confirming each
 * path. onCreate runs LicenseSyncTask, which asks the server whether this device already holds a
 * license. If the server answers that it does not, the Play BillingClient is started: it connects,
 * queries the subscription's SkuDetails, then the active purchases. Each purchased subscription
 * goes to PurchaseCheckTask, and a typed key goes to LicenseCheckTask. All three tasks write the
 * AppSettings singleton, share one progress dialog and the busy flag, and set licenseStatus, which
 * updateLicenseViews reads to decide whether Play must be consulted again.
 */
package tr.com.pelvedor.mobilesecurity;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.material.internal.NavigationMenu;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.github.yavski.fabspeeddial.FabSpeedDial;
import io.github.yavski.fabspeeddial.SimpleMenuListenerAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.core.AppSettings;
import app.core.TextAndTimeUtils;

import app.model.LicenseRequest;
import app.model.LicenseResponse;
import app.model.PurchaseRequest;
import app.model.PurchaseResponse;

import tr.com.pelvedor.mobilesecurity.helpers.DateDeserializer;

public class BillingActivity extends AppCompatActivity {
    /** The licensing portal; a setting so that the app can be pointed at another one. */
    public static String serverAddress = "https://portal.vendor.example";

    /**
     * Shows "title : price" for the subscription while no license is active, and is cleared once
     * one is.
     */
    public TextView priceView;
    /**
     * Shows whether a license is active; updateLicenseViews switches its text on the AppSettings
     * flag.
     */
    public TextView subscriptionInfoView;
    /**
     * Hidden while licensed and also by showPlayUnavailable.
     */
    public TextView subscriptionInfoFromPlayView;
    /**
     * Menu offering both the Play subscription and key entry; at most one of the two menus is made
     * visible, chosen by useFabWithoutPlay.
     */
    public FabSpeedDial storeFab;
    /**
     * Menu offering key entry only, used when Play pricing is not usable.
     */
    public FabSpeedDial storeFabWithoutPlay;
    /**
     * Created on the first showProgressDialog call and reused for every later call.
     */
    public ProgressDialog progressDialog;
    /**
     * Holds the running task of each kind; each task sets its own field back to null in
     * onPostExecute or onCancelled.
     */
    public LicenseCheckTask licenseTask = null;
    public PurchaseCheckTask purchaseTask = null;
    public LicenseSyncTask syncTask = null;
    /**
     * Created by startBillingClient and ended and cleared in onDestroy. subscribe() and
     * startPurchaseFlow() call it directly, so they require startBillingClient to have run.
     */
    public BillingClient billingClient;
    /**
     * The Play purchase the server last confirmed; updateLicenseViews uses null here to decide
     * that the Play purchases still need to be fetched.
     */
    public Purchase purchase;
    public String priceText = "";
    /**
     * Filled by skuDetailsResponseListener and null until the SKU query returns.
     * updatePriceOnUiThread and startPurchaseFlow check for that null before using it.
     */
    public ArrayList<SkuDetails> skuDetailsList;
    /**
     * Index of the SkuDetails handed to the billing flow; 0 picks the first entry, the only SKU
     * that onBillingSetupFinished queries.
     */
    public int selectedSkuIndex = 0;
    /**
     * Counts reconnect attempts in onBillingServiceDisconnected; onCreate resets it.
     */
    public int connectionRetries = 0;
    /**
     * Last billing setup result, read by subscribe(). The initial value matches none of the cases
     * in subscribe()'s switch, so before setup finishes a subscribe tap falls to default and does
     * nothing.
     */
    public int billingResponseCode = -9352794;
    /**
     * Records which path produced the license state: LicenseCheckTask sets 1, PurchaseCheckTask
     * sets 2, and LicenseSyncTask copies the server's response type.
     */
    public int licenseStatus = 0;
    /**
     * True while the progress dialog is shown; onBackPressed ignores the back key during that
     * time.
     */
    public boolean busy = false;
    /**
     * Set by showPlayUnavailable; decides which of the two speed-dial menus updateLicenseViews and
     * onCreate make visible.
     */
    public boolean useFabWithoutPlay = false;

    /**
     * Menu handler for storeFab: one item starts the Play subscription, the other opens the
     * license key dialog.
     */
    public SimpleMenuListenerAdapter storeFabMenuListener = new SimpleMenuListenerAdapter() {
        @Override
        public boolean onMenuItemSelected(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.action_subscribe_on_google_play:
                    subscribe();
                    return true;
                case R.id.action_enter_promo_code:
                    androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(BillingActivity.this);
                    alert.setTitle(R.string.app_name);
                    alert.setMessage(R.string.realtime_license_key);

                    // Set an EditText view to get user input
                    final EditText input = new EditText(BillingActivity.this);
                    input.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT)
                    );

                    alert.setView(input);

                    // A null listener still creates the OK button; its real click handler is
                    // attached in the show listener, because getButton returns the button only
                    // once the dialog has been shown.
                    alert.setPositiveButton(android.R.string.ok, null);

                    alert.setNegativeButton(android.R.string.cancel, (dialog, whichButton) -> {
                        // Canceled.
                        dialog.cancel();
                    });

                    androidx.appcompat.app.AlertDialog alertDialog = alert.create();

                    // Swaps in the submit handler as soon as the dialog appears, before the user
                    // can tap OK.
                    alertDialog.setOnShowListener(dialog -> setupSubmitButton(alertDialog, input, dialog));

                    // Back or an outside touch cannot close the dialog; only Cancel or a non-empty
                    // key submission closes it.
                    alertDialog.setCancelable(false);

                    alertDialog.show();
                    return true;
            }
            // Items not handled here return false and are left to the library's default handling.
            return false;
        }

        @Override
        public boolean onPrepareMenu(NavigationMenu navigationMenu) {
            // Returning true lets the speed-dial menu open every time.
            return true;
        }
    };

    /**
     * Same key-entry dialog as storeFabMenuListener but with no Play item, used after
     * showPlayUnavailable.
     */
    public SimpleMenuListenerAdapter storeFabWithoutPlayMenuListener = new SimpleMenuListenerAdapter() {
        @Override
        public boolean onMenuItemSelected(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.action_enter_promo_code:
                    androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(BillingActivity.this);
                    alert.setTitle(R.string.app_name);
                    alert.setMessage(R.string.realtime_license_key);

                    // Set an EditText view to get user input
                    final EditText input = new EditText(BillingActivity.this);
                    input.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT)
                    );

                    alert.setView(input);

                    alert.setPositiveButton(android.R.string.ok, null);

                    alert.setNegativeButton(android.R.string.cancel, (dialog, whichButton) -> {
                        // Canceled.
                        dialog.cancel();
                    });

                    androidx.appcompat.app.AlertDialog alertDialog = alert.create();

                    alertDialog.setOnShowListener(dialog -> setupSubmitButton(alertDialog, input, dialog));

                    alertDialog.setCancelable(false);

                    alertDialog.show();
                    return true;
            }
            return false;
        }

        @Override
        public boolean onPrepareMenu(NavigationMenu navigationMenu) {
            return true;
        }
    };

    /**
     * Only logs the outcome; a failed acknowledgement is not retried here.
     */
    public AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Log.d("ExampleBilling", "acknowledgement of Purchase is SUCCESSFULL");
            } else {
                Log.d("ExampleBilling", "acknowledgement of Purchase is FAILED");
            }
        }
    };

    /**
     * Receives results of launchBillingFlow. A successful result sends each PURCHASED entry to the
     * server, so pending purchases are skipped. ITEM_ALREADY_OWNED re-queries active purchases so
     * the existing subscription gets verified instead. Other failures are ignored.
     */
    public PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                        startPurchaseCheck(purchase);
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                Log.d("ExampleBilling", "User Cancel the subscription");
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                queryActivePurchases();
            }
        }
    };

    /**
     * Drives the Play connection: a successful setup queries the SKU, and a disconnect retries
     * after a short pause.
     */
    public BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {

        @Override
        public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
            // Stored whether or not setup succeeded, so subscribe() can later show the matching
            // error message.
            billingResponseCode = billingResult.getResponseCode();
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // Subscription option ID.
                String skuId = "pelvedor.mobilesecurity.subscription.12months.auto.renew.1";
                List<String> skuList = new ArrayList<>();
                skuList.add(skuId);
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                // The query asks for a subscription, not a one-time product; the answer arrives in
                // skuDetailsResponseListener.
                params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
                billingClient.querySkuDetailsAsync(
                        params.build(), skuDetailsResponseListener);
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            try {
                // Waits 200 ms before the reconnect attempt below.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Allows five reconnects: the retry counter goes 0 to 5 across five disconnects, and
            // the sixth disconnect, seen with the counter at 5, shows the toast and stops.
            if (connectionRetries == 5) {
                // Posted to the main thread so the Toast is shown there whatever thread delivers
                // this callback.
                BillingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(BillingActivity.this, getString(R.string.billing_activity_google_play_connection_failed), Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }
            connectionRetries++;
            // Retry the connection until the retry limit is reached.
            billingClient.startConnection(billingClientStateListener);
        }
    };

    public SkuDetailsResponseListener skuDetailsResponseListener = new SkuDetailsResponseListener() {
        @Override
        public void onSkuDetailsResponse(@NonNull BillingResult billingResult,
                                         List<SkuDetails> skuDetails) {
            // Proceeds only when the device supports subscriptions; otherwise neither the price
            // nor the purchases are loaded.
            if (billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode()
                    == BillingClient.BillingResponseCode.OK) {
                // A null list keeps any earlier skuDetailsList rather than clearing it.
                if (skuDetails != null)
                    skuDetailsList = new ArrayList<>(skuDetails);

                // Looks for existing subscriptions after the SKU is known: none shows the price,
                // and some are sent to the server for verification.
                queryActivePurchases();
            }
        }
    };

    //region XML Action
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Starts each new activity instance with the full reconnect budget.
        connectionRetries = 0;

        priceView = findViewById(R.id.activity_billing_price);
        subscriptionInfoView = findViewById(R.id.textViewSubscriptionInfo);
        subscriptionInfoFromPlayView = findViewById(R.id.textViewSubscriptionInfoFromGooglePlay);

        storeFab = findViewById(R.id.store_fab);
        storeFabWithoutPlay = findViewById(R.id.store_fab_without_play);

        // Both menus start hidden; the check below and updateLicenseViews decide which one, if
        // either, to show.
        if (storeFab != null) {
            storeFab.setMenuListener(storeFabMenuListener);
            storeFab.setVisibility(View.GONE);
        }
        if (storeFabWithoutPlay != null) {
            storeFabWithoutPlay.setMenuListener(storeFabWithoutPlayMenuListener);
            storeFabWithoutPlay.setVisibility(View.GONE);
        }

        // Draws the state saved in AppSettings at once, before the server sync below can change
        // it.
        updateLicenseViewsOnUiThread();

        // useFabWithoutPlay is still false on a fresh create, so this branch shows storeFab unless
        // it is absent from the layout.
        if (!AppSettings.getInstance().isLicenseKeyActivated()) {
            if (useFabWithoutPlay) {
                if (storeFabWithoutPlay != null)
                    storeFabWithoutPlay.setVisibility(View.VISIBLE);
            } else if (storeFab != null) {
                storeFab.setVisibility(View.VISIBLE);
            }
        }

        // Shows the progress dialog and asks the server for this device's license; Play billing is
        // only started from that task's result.
        startLicenseSync();
    }

    @Override
    public void onDestroy() {
        // Ends the Play connection so the client does not outlive the activity; the later null
        // checks in queryActivePurchases rely on this field being cleared.
        super.onDestroy();
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
        licenseTask = null;
        syncTask = null;
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Re-checks the subscriptions when the user comes back to the activity, for example after
        // finishing a purchase in Play; it does nothing if the billing client was never started.
        queryActivePurchases();
    }

    @Override
    public void onBackPressed() {
        // Blocks leaving the screen while a task has the progress dialog up.
        if (busy) return;
        licenseTask = null;
        syncTask = null;
        super.onBackPressed();
    }

    /**
     * Builds "title : price" for each SKU, so with several SKUs the last one's text is kept.
     * Example: title "Yearly (AppName)", where AppName is the app_name string, and price "9.99"
     * cut at the bracket gives "Yearly " and then "Yearly  : 9.99". An NGN currency code switches
     * to the key-only menu and stops the loop.
     */
    private void updatePriceText() {
        int count = skuDetailsList.size();

        for (int i = 0; i < count; i++) {
            SkuDetails skuDetails = skuDetailsList.get(i);

            if (skuDetails.getPriceCurrencyCode().equalsIgnoreCase("NGN")) { // NGN pricing switches to the store menu without Google Play
                showPlayUnavailable();
                break;
            } else {
                String skuTitle = skuDetails.getTitle();

                // Strip the "(app name)" suffix from the title
                int location = skuTitle.indexOf("(" + getString(R.string.app_name) + ")");

                if (location != -1)
                    skuTitle = skuTitle.substring(0, location);

                priceText = String.format("%s : %s", skuTitle, skuDetails.getPrice());

                // priceText is always updated, but it is only shown while no license is active.
                if (!AppSettings.getInstance().isLicenseKeyActivated())
                    priceView.setText(priceText);
            }
        }
    }

    /**
     * Wraps updatePriceText for callers on any thread and skips the work until the SKU list
     * exists, which updatePriceText needs.
     */
    public final void updatePriceOnUiThread() {
        if (skuDetailsList != null) {
            runOnUiThread(() -> updatePriceText());
        }
    }

    /**
     * Sets every license-dependent view from the AppSettings flag. It starts Play billing when the
     * license came from a purchase (status 2) that this activity has not yet seen, so the purchase
     * can be fetched and acknowledged.
     */
    private void updateLicenseViews() {
        boolean licensed = AppSettings.getInstance().isLicenseKeyActivated();

        if (subscriptionInfoView != null)
            subscriptionInfoView.setText(licensed ? R.string.billing_activity_license_key_activated : R.string.billing_activity_license_key_not_activated);

        if (subscriptionInfoFromPlayView != null)
            subscriptionInfoFromPlayView.setVisibility(licensed ? View.GONE : View.VISIBLE);

        if (priceView != null && licensed)
            priceView.setText("");

        if (useFabWithoutPlay) {
            if (storeFabWithoutPlay != null)
                storeFabWithoutPlay.setVisibility(licensed ? View.GONE : View.VISIBLE);
        } else if (storeFab != null) {
            storeFab.setVisibility(licensed ? View.GONE : View.VISIBLE);
        }

        // After a successful PurchaseCheckTask the purchase field is set, which stops this from
        // starting another billing client.
        if (licensed && licenseStatus == 2 && purchase == null)
            startBillingClient();
    }

    /**
     * Runs on the main thread so that tasks and billing callbacks can call it alike.
     */
    public final void updateLicenseViewsOnUiThread() {
        runOnUiThread(() -> updateLicenseViews());
    }

    /**
     * Shows or hides the shared progress dialog and keeps busy in step with it.
     * ProgressDialog.show displays the dialog when it creates it, so a first call with false shows
     * it and then dismisses it at once.
     */
    @TargetApi(13)
    public final void showProgressDialog(final boolean show) {
        if (progressDialog == null)
            progressDialog = ProgressDialog.show(this, this.getResources().getString(R.string.please_wait), this.getResources().getString(R.string.please_wait_while_we_get_your_subscriptions), true);

        if (show) {
            busy = true;
            progressDialog.setCancelable(false);
            progressDialog.show();
        } else {
            busy = false;
            progressDialog.dismiss();
        }
    }

    /**
     * Switches to key-only purchasing: hides the price and Play info and shows the key-only menu.
     * It touches views directly, so it must run on the main thread, as it does through
     * updatePriceOnUiThread.
     */
    public final void showPlayUnavailable() {
        useFabWithoutPlay = true;

        priceView.setVisibility(View.GONE);

        subscriptionInfoFromPlayView.setVisibility(View.GONE);

        if (storeFabWithoutPlay != null)
            storeFabWithoutPlay.setVisibility(View.VISIBLE);

        if (storeFab != null)
            storeFab.setVisibility(View.GONE);
    }

    /**
     * Builds a new client on the application context and starts connecting; setup results go to
     * billingClientStateListener and purchase results to purchasesUpdatedListener.
     */
    public final void startBillingClient() {
        billingClient = BillingClient.newBuilder(getApplicationContext()).enablePendingPurchases()
                .setListener(purchasesUpdatedListener).build();

        billingClient.startConnection(billingClientStateListener);
    }

    /**
     * The dialog is shown before the task starts, and the task's onPostExecute or onCancelled
     * hides it again.
     */
    public final void startLicenseSync() {
        showProgressDialog(true);
        syncTask = new LicenseSyncTask();
        syncTask.execute((Void) null);
    }

    /**
     * Starts the purchase flow only when subscriptions are supported and billing setup returned
     * OK. BILLING_UNAVAILABLE, SERVICE_UNAVAILABLE and SERVICE_DISCONNECTED get their own message,
     * and any other setup code returns silently.
     */
    public final void subscribe() {
        if (billingClient
                .isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode()
                == BillingClient.BillingResponseCode.OK) {
            int messageId;

            switch (billingResponseCode) {
                case BillingClient.BillingResponseCode.OK:
                    startPurchaseFlow();
                    return;
                case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                    messageId = R.string.billing_activity_play_billing_not_available;
                    break;
                case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                    messageId = R.string.billing_activity_play_billing_service_not_available;
                    break;
                case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                    messageId = R.string.billing_activity_play_billing_service_disconnected;
                    break;
                default:
                    return;
            }

            Toast.makeText(this, getString(messageId), Toast.LENGTH_SHORT).show();
        } else
            Toast.makeText(this, getString(R.string.billing_activity_select_subscription_not_supported), Toast.LENGTH_SHORT).show();
    }

    /**
     * Launches Play's purchase screen for the selected SKU; the outcome arrives later in
     * purchasesUpdatedListener.
     */
    public final void startPurchaseFlow() {
        if (skuDetailsList == null || skuDetailsList.size() == 0) {
            Toast.makeText(this, getString(R.string.billing_activity_subscription_options_couldnt_obtained), Toast.LENGTH_SHORT).show();
        } else {
            BillingFlowParams params =
                    BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(selectedSkuIndex)).build();

            billingClient.launchBillingFlow(this, params);
        }
    }

    /**
     * Called from the show listener, the point at which the dialog's OK button exists and its
     * handler can be replaced.
     */
    private void setupSubmitButton(androidx.appcompat.app.AlertDialog alertDialog, final EditText input, DialogInterface dialog) {
        // Replace the positive button handler so an empty key keeps the dialog open
        Button submitButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);

        submitButton.setOnClickListener(view -> submitPromoCode(input, dialog, view));
    }

    /**
     * A key whose trimmed text TextAndTimeUtils.isEmpty accepts as non-empty starts
     * LicenseCheckTask and closes the dialog. Otherwise an invalid-key message appears, the field
     * is cleared and the key dialog stays open for another try.
     */
    private void submitPromoCode(EditText input, DialogInterface dialog, View view) {
        String code = input.getText().toString().trim();

        if (!TextAndTimeUtils.isEmpty(code)) {
            showProgressDialog(true);

            licenseTask = new LicenseCheckTask(code);
            licenseTask.execute((Void) null);

            dialog.dismiss();
        } else {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(BillingActivity.this);
            builder.setMessage(R.string.realtime_license_key_invalid);
            builder.setPositiveButton(android.R.string.ok, (dialog1, whichButton) -> dialog1.dismiss());
            builder.show();
            input.setText("");
        }
    }

    /**
     * Called only after the server has confirmed the purchase; the result goes to
     * acknowledgeListener.
     */
    public final void acknowledgePurchase(Purchase purchase) {

        // Acknowledge the purchase if it hasn't already been acknowledged.
        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
        }

    }

    /**
     * Each PURCHASED entry gets its own task; a later call replaces purchaseTask while the earlier
     * task still runs and shares the same progress dialog.
     */
    public final void startPurchaseCheck(Purchase purchase) {
        showProgressDialog(true);
        purchaseTask = new PurchaseCheckTask(purchase);
        purchaseTask.execute((Void) null);
    }

    /**
     * Asks Play for the current subscriptions. An empty list means nothing is owned, so the price
     * is shown and the user can subscribe; otherwise each PURCHASED entry is verified with the
     * server. Non-OK results are ignored.
     */
    public final void queryActivePurchases() {
        if (billingClient != null) {
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.SUBS).build(),
                    (result, purchaseList) -> {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                if (purchaseList == null || purchaseList.size() == 0) {
                    updatePriceOnUiThread();
                } else {
                    for (Purchase purchase : purchaseList) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                            startPurchaseCheck(purchase);

                    }
                }
            }
                    });
        }
    }

    //endregion

    //region Purchase Check Task
    public class PurchaseCheckTask extends AsyncTask<Void, Void, PurchaseResponse> {
        /**
         * Verifies one Play purchase by POSTing it to the CheckPurchase endpoint, whose address is
         * fixed from serverAddress at construction.
         */
        public String url = "";
        /**
         * Set to the HTTP status only when the request throws.
         */
        public int httpCode = 0;
        /**
         * Stays true only if the response was read and parsed; onPostExecute uses it to tell a
         * rejection by the server from a failure to reach or parse it.
         */
        public boolean requestSucceeded = true;
        public Purchase purchase = null;

        public PurchaseCheckTask(Purchase aPurchase) {
            url = String.format("%s/api/licenses/v1/CheckPurchase", serverAddress);

            purchase = aPurchase;
        }

        @Override
        public PurchaseResponse doInBackground(Void... params) {
            // Starts as a negative result, so every failure path returns "not purchased".
            PurchaseResponse purchaseResponse = new PurchaseResponse();
            purchaseResponse.setPurchaseResult(false);

            GsonBuilder builder = new GsonBuilder();
            // The response's Date fields, such as the expiry time, are parsed with
            // DateDeserializer.
            builder.registerTypeAdapter(Date.class, new DateDeserializer());

            Gson gson = builder.create();

            HttpURLConnection urlConnection = null;

            try {
                URL urlObject = new URL(url);
                urlConnection = (HttpURLConnection) urlObject.openConnection();

                // Here is where you specify 'POST':
                urlConnection.setRequestMethod("POST");

                // Set output to true, and do not set Content-Length manually:
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                // Tell the web server the body is JSON:
                urlConnection.setRequestProperty("Content-Type", "application/json");

                // Sends the purchase's first product id, the device id from AppSettings, this
                // app's package name and the purchase token.
                PurchaseRequest request = new PurchaseRequest(
                        purchase.getProducts().get(0),
                        AppSettings.getInstance().getImei(),
                        getPackageName(),
                        purchase.getPurchaseToken()
                );

                String body = gson.toJson(request, PurchaseRequest.class);

                // Getting the output stream already opens the connection, so the connect() call
                // after it has no further effect.
                OutputStreamWriter osw = new OutputStreamWriter(urlConnection.getOutputStream());
                osw.write(body);
                osw.close();

                urlConnection.connect();

                // For HTTP error statuses getInputStream throws, and control goes to the outer
                // catch.
                InputStream in = urlConnection.getInputStream();

                try {
                    purchaseResponse = gson.fromJson(new BufferedReader(new InputStreamReader(in)), PurchaseResponse.class);
                } catch (Exception jsonException) {
                    requestSucceeded = false;
                    Log.d("ExampleBilling", jsonException.getMessage());
                }
            } catch (Exception ex) {
                requestSucceeded = false;
                // A 404 returns at once; other error statuses fall through to the disconnect
                // below. Both paths return the same negative default.
                if (urlConnection != null) {
                    try {
                        httpCode = urlConnection.getResponseCode();

                        if (urlConnection.getResponseCode() == 404) {
                            urlConnection.disconnect();
                            return purchaseResponse;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (urlConnection != null)
                urlConnection.disconnect();
            return purchaseResponse;
        }

        @Override
        public void onPostExecute(final PurchaseResponse response) {
            purchaseTask = null;
            //finish the progress task
            showProgressDialog(false);

            // Marks the license as purchase-based whatever the outcome, which updateLicenseViews
            // reads later.
            licenseStatus = 2;

            if (response.isPurchaseResult()) {
                //save the license state
                AppSettings.getInstance().setLicenseKeyActivated(true);
                // Stores the expiry as epoch milliseconds, or 0 when the server sent no expiry
                // time.
                AppSettings.getInstance().setLicenseExpireDate(response.getExpireTime() != null ? response.getExpireTime().getTime() : 0);
                AppSettings.getInstance().save();

                // Acknowledgement happens only after the server has accepted the purchase.
                acknowledgePurchase(purchase);

                // Remembered so updateLicenseViews does not start billing again for a purchase
                // already handled.
                BillingActivity.this.purchase = purchase;

                updateLicenseViewsOnUiThread();
            } else {
                androidx.appcompat.app.AlertDialog.Builder builder;

                // A readable negative answer means the server rejected the purchase, so the stored
                // license and key are wiped. A connection or parse failure only shows an error and
                // leaves the stored state as it was.
                if (requestSucceeded) {
                    //clear the license and key
                    AppSettings.getInstance().setLicenseKeyActivated(false);
                    AppSettings.getInstance().setLicense("");
                    AppSettings.getInstance().setLicenseExpireDate(0);
                    AppSettings.getInstance().save();

                    builder = new androidx.appcompat.app.AlertDialog.Builder(BillingActivity.this);
                    builder.setMessage(R.string.purchase_invalid);
                    builder.setPositiveButton(android.R.string.ok, (dialog, whichButton) -> onInvalidPurchaseDismissed(dialog, whichButton));
                } else {
                    builder = new androidx.appcompat.app.AlertDialog.Builder(BillingActivity.this);
                    builder.setTitle(R.string.app_name);
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setMessage(R.string.error_connecting_server);
                }

                builder.show();
            }
        }

        /**
         * Repeats the deactivation and saves it, then refreshes the views; the refresh happens
         * only when the user taps OK.
         */
        private void onInvalidPurchaseDismissed(DialogInterface dialog, int whichButton) {
            AppSettings.getInstance().setLicenseKeyActivated(false);
            AppSettings.getInstance().save();
            updateLicenseViewsOnUiThread();
            dialog.dismiss();
        }

        @Override
        public void onCancelled() {
            purchaseTask = null;
            showProgressDialog(false);
        }
    }
    //endregion

    //region Sync Task
    public class LicenseSyncTask extends AsyncTask<Void, Void, LicenseResponse> {
        /**
         * Asks the server for this device's license with a GET whose path carries the device id,
         * for example serverAddress + "/api/licenses/v1/" + id + "/SyncLicense?appType=5".
         */
        public String url = "";
        public int httpCode = 0;
        public boolean requestSucceeded = true;

        public LicenseSyncTask() {
            url = String.format("%s/api/licenses/v1/%s/SyncLicense?appType=%d",
                    serverAddress,
                    AppSettings.getInstance().getImei(),
                    5);
        }

        @Override
        public LicenseResponse doInBackground(Void... params) {
            LicenseResponse licenseResponse = new LicenseResponse();
            licenseResponse.setLicenseResult(false);

            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(Date.class, new DateDeserializer());

            Gson gson = builder.create();

            HttpURLConnection urlConnection = null;

            try {
                URL urlObject = new URL(url);
                urlConnection = (HttpURLConnection) urlObject.openConnection();

                // No body is sent; getInputStream below issues the request.
                urlConnection.setRequestMethod("GET");

                InputStream in = urlConnection.getInputStream();

                try {
                    licenseResponse = gson.fromJson(new BufferedReader(new InputStreamReader(in)), LicenseResponse.class);
                } catch (Exception jsonException) {
                    requestSucceeded = false;
                    Log.d("ExampleBilling", jsonException.getMessage());
                }
            } catch (Exception ex) {
                requestSucceeded = false;
                if (urlConnection != null) {
                    try {
                        httpCode = urlConnection.getResponseCode();

                        if (urlConnection.getResponseCode() == 404) {
                            urlConnection.disconnect();
                            return licenseResponse;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (urlConnection != null)
                urlConnection.disconnect();
            return licenseResponse;
        }

        @Override
        public void onPostExecute(final LicenseResponse response) {
            syncTask = null;
            //finish the progress task
            showProgressDialog(false);

            // Copies the server's type into licenseStatus, so a sync that reports a purchase-based
            // license (2) makes updateLicenseViews start Play billing to fetch that purchase.
            licenseStatus = response.getResponseType();

            if (response.isLicenseResult()) {
                //save the license state
                AppSettings.getInstance().setLicenseKeyActivated(true);
                AppSettings.getInstance().setLicenseExpireDate(response.getExpireTime() != null ? response.getExpireTime().getTime() : 0);
                AppSettings.getInstance().save();

                updateLicenseViewsOnUiThread();
            } else {
                // A readable negative answer clears the stored license and starts Play billing so
                // the user can subscribe. A connection failure only shows an error and does not
                // start billing, so the price and Play menu stay unloaded.
                if (requestSucceeded) {
                    AppSettings.getInstance().setLicenseKeyActivated(false);
                    AppSettings.getInstance().setLicenseExpireDate(0);
                    AppSettings.getInstance().setLicense("");
                    AppSettings.getInstance().save();
                    updateLicenseViewsOnUiThread();
                    startBillingClient();
                } else {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(BillingActivity.this);
                    builder.setTitle(R.string.app_name);
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setMessage(R.string.error_connecting_server);
                    builder.show();
                }
            }
        }

        @Override
        public void onCancelled() {
            syncTask = null;
            showProgressDialog(false);
        }
    }
    //endregion

    //region License Register Task
    public class LicenseCheckTask extends AsyncTask<Void, Void, LicenseResponse> {
        /**
         * Checks a typed license key by POSTing it with the device id to the CheckLicense
         * endpoint; the key is kept so it can be saved if the server accepts it.
         */
        public String url = "";
        public int httpCode = 0;
        public boolean requestSucceeded = true;
        public String licenseKey = "";

        public LicenseCheckTask(String aLicenseKey) {
            url = String.format("%s/api/licenses/v1/CheckLicense", serverAddress);

            licenseKey = aLicenseKey;
        }

        @Override
        public LicenseResponse doInBackground(Void... params) {
            LicenseResponse licenseResponse = new LicenseResponse();
            licenseResponse.setLicenseResult(false);

            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(Date.class, new DateDeserializer());

            Gson gson = builder.create();

            HttpURLConnection urlConnection = null;

            try {
                URL urlObject = new URL(url);
                urlConnection = (HttpURLConnection) urlObject.openConnection();

                // Here is where you specify 'POST':
                urlConnection.setRequestMethod("POST");

                // Set output to true, and do not set Content-Length manually:
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                // Tell the web server the body is JSON:
                urlConnection.setRequestProperty("Content-Type", "application/json");

                // The body holds the typed key and the device id from AppSettings.
                LicenseRequest purchaseRequest = new LicenseRequest(licenseKey, AppSettings.getInstance().getImei());

                String body = gson.toJson(purchaseRequest, LicenseRequest.class);

                OutputStreamWriter osw = new OutputStreamWriter(urlConnection.getOutputStream());
                osw.write(body);
                osw.close();

                urlConnection.connect();

                InputStream in = urlConnection.getInputStream();

                try {
                    licenseResponse = gson.fromJson(new BufferedReader(new InputStreamReader(in)), LicenseResponse.class);
                } catch (Exception jsonException) {
                    requestSucceeded = false;
                    Log.d("ExampleBilling", jsonException.getMessage());
                }
            } catch (Exception ex) {
                requestSucceeded = false;
                if (urlConnection != null) {
                    try {
                        httpCode = urlConnection.getResponseCode();

                        if (urlConnection.getResponseCode() == 404) {
                            urlConnection.disconnect();
                            return licenseResponse;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (urlConnection != null)
                urlConnection.disconnect();
            return licenseResponse;
        }

        @Override
        public void onPostExecute(final LicenseResponse response) {
            licenseTask = null;
            //finish the progress task
            showProgressDialog(false);

            // Marks the license as key-based, so updateLicenseViews does not start Play billing
            // for it.
            licenseStatus = 1;

            if (response.isLicenseResult()) {
                //save the license and key
                AppSettings.getInstance().setLicenseKeyActivated(true);
                // The key is saved only when the server accepts it; a rejection below stores an
                // empty key instead.
                AppSettings.getInstance().setLicense(licenseKey);
                AppSettings.getInstance().setLicenseExpireDate(response.getExpireTime() != null ? response.getExpireTime().getTime() : 0);
                AppSettings.getInstance().save();

                updateLicenseViewsOnUiThread();
            } else {
                androidx.appcompat.app.AlertDialog.Builder builder;
                // The invalid-key message appears only when the server really answered; network or
                // parse failures show the connection error and keep any earlier license.
                if (requestSucceeded) {
                    AppSettings.getInstance().setLicenseKeyActivated(false);
                    AppSettings.getInstance().setLicense("");
                    AppSettings.getInstance().setLicenseExpireDate(0);
                    AppSettings.getInstance().save();

                    builder = new androidx.appcompat.app.AlertDialog.Builder(BillingActivity.this);
                    builder.setMessage(R.string.realtime_license_key_invalid);
                    builder.setPositiveButton(android.R.string.ok, (dialog, whichButton) -> dialog.dismiss());
                } else {
                    builder = new androidx.appcompat.app.AlertDialog.Builder(BillingActivity.this);
                    builder.setTitle(R.string.app_name);
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setMessage(R.string.error_connecting_server);
                }

                builder.show();
            }
        }

        @Override
        public void onCancelled() {
            // Cancellation must also clear the task and hide the dialog, because onPostExecute
            // does not run.
            licenseTask = null;
            showProgressDialog(false);
        }
    }
    //endregion
}
