/*
 * Shows the license state of the app and sells one subscription product through Google Play
 * Billing. onCreate shows a loading dialog and calls getRemoteSync, which asks the licensing
 * server on a background thread whether the stored license id is licensed. Only when the server
 * answers that it is not does initBillingClient connect to Play. After that connection, the
 * product details choose the offer that startPurchaseFlow launches. Existing subscriptions and new
 * purchases both reach verifyPurchase, which posts the purchase token to the server, saves the
 * verdict through PreferenceManager and acknowledges the purchase. loadLicenseInfo draws the
 * screen from the saved preferences and also dismisses the loading dialog.
 */
package tr.com.pelvedor.mobilesecurity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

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
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.model.LicenseResponse;
import app.model.PurchaseRequest;
import app.model.PurchaseResponse;
import tr.com.pelvedor.mobilesecurity.helpers.DateDeserializer;

import unnamed.DialogFactory;
import unnamed.PreferenceManager;
import unnamed.TextUtils2;

/**
 * The billing client built in initBillingClient is given purchasesUpdatedListener, which routes
 * purchase updates to processQueryResults. onPurchasesUpdated, from the implemented interface,
 * only writes a log line.
 */
public class LicenseActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    /** The licensing portal; a setting so that the app can be pointed at another one. */
    public static String serverAddress = "https://portal.sentinel.example";

    public  TextView statusText;
    public View monthlyPlanRow;
    public View purchaseLayout,activeLayout,licensedLayout;
    public AlertDialog loadingDialog;
    public RadioButton monthlyRadio;
    public Button actionButton;
    public TextView licenseText;
    public TextView headerText,expiryText;
    public BillingClient billingClient;
    // Sentinel value until the billing setup reports a response code
    public int billingResponseCode = -9352794;
    /**
     * Set in the product details callback and used by startPurchaseFlow. While it is null, a
     * purchase attempt only shows the "product not loaded" toast.
     */
    public ProductDetails selectedProduct;
    /**
     * Offer token of the chosen subscription offer, passed to setOfferToken. It stays empty until
     * the product details callback finds an acceptable offer.
     */
    public String productSku = "";
    /**
     * Formatted price shown in licenseText by loadLicenseInfo. Because it is static, it keeps its
     * value across instances of this activity.
     */
    public static String productTitle ="";
    public static String productToken="";
    /**
     * Counts consecutive reconnection attempts in onBillingServiceDisconnected, and is reset to 0
     * after the failure toast.
     */
    public int retryCount = 0;
    /**
     * Static copy of the last product details list, rebuilt on each successful details query.
     */
    public static ArrayList<ProductDetails> purchaseDetailsList;
    /**
     * Holds the last purchase that the server confirmed in verifyPurchase.
     */
    public Purchase pendingPurchase;
    /**
     * While true, onBackPressed ignores the back action. setLoading(false) clears it.
     */
    public boolean purchaseInProgress = false;
    /**
     * Method reference handed to the BillingClient builder, so every purchase update from Play is
     * handled by processQueryResults.
     */
    public PurchasesUpdatedListener purchasesUpdatedListener = this::processQueryResults;




    @Override
    public void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license);
        Toolbar toolbar=findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.home_indicator));
        }
        statusText = findViewById(R.id.license_status_text);
        monthlyPlanRow =  findViewById(R.id.monthly_plan_row);
        purchaseLayout =  findViewById(R.id.purchase_layout);
        activeLayout =  findViewById(R.id.active_layout);
        licensedLayout =  findViewById(R.id.licensed_layout);
        actionButton = findViewById(R.id.action_button);
        monthlyRadio = findViewById(R.id.monthly_radio);
        headerText = findViewById(R.id.header_text);
        expiryText = findViewById(R.id.expiry_text);
        licenseText = findViewById(R.id.license_text);

        // The monthly radio starts checked, and the row and radio handlers only ever check it,
        // never uncheck it.
        monthlyRadio.setChecked(true);

        monthlyRadio.setOnClickListener(this::handleMonthlyClick);
        monthlyPlanRow.setOnClickListener(this::handleRowClick);
        purchaseLayout.setOnClickListener(this::handlePurchaseBtnClick);
        // Before a license is active the action button opens LicenseEnterActivity. loadLicenseInfo
        // rebinds it to handleActBtnClick once the license is active.
        actionButton.setOnClickListener(this::openLicenseEnter);

        // The dialog shown here is dismissed by setLoading(false) when getRemoteSync posts its
        // result, or through loadLicenseInfo.
        setLoading(true);

        getRemoteSync();

    }
    private void handleMonthlyClick(View view) {
        if (monthlyRadio.isChecked()) {
            monthlyRadio.setChecked(true);
        }
    }

    /**
     * Tapping anywhere on the plan row selects the radio button, checking it only if it is not
     * already checked.
     */
    private void handleRowClick(View view) {
        if (!monthlyRadio.isChecked()) {
            monthlyRadio.setChecked(true);
        }
    }

    private void handlePurchaseBtnClick(View view) {
        startPurchaseFlow();
    }

    /**
     * Opens the subscription management URL from resources in a browser. It is bound only while
     * the license is active.
     */
    public final void handleActBtnClick(View view) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.subscription_url)));
        startActivity(browserIntent);
    }

    public final void openLicenseEnter(View view) {
        startActivity(new Intent(this, LicenseEnterActivity.class));
    }
    /**
     * Looks for one-time ("inapp") purchases that are PURCHASED but not yet acknowledged, and
     * sends each one to the server for verification. Nothing happens while billingClient is null,
     * which is the case until getRemoteSync reports the license as inactive.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (billingClient != null) {
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                    .setProductType("inapp")
                    .build(), (billingResult, purchaseList) -> {
                // Response code 0 is the billing library's OK. On any other code the purchase list
                // is not read.
                if (billingResult.getResponseCode() == 0) {
                    for (Purchase purchase : purchaseList) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                            handleSuccessfulPurchase(purchase);
                        }
                    }
                }
            });
        }
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    /**
     * Builds the client with purchasesUpdatedListener and starts the asynchronous connection. The
     * setup result arrives later in billingStateListener.
     */
    private void initBillingClient() {
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(purchasesUpdatedListener)
                .build();
        billingClient.startConnection(billingStateListener);
        // Runs as soon as startConnection returns, so it sees whatever billingResponseCode holds
        // at that moment, which is the sentinel on a first connection.
        processPurchaseResponse();
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

        Log.d("sdf","sdf");

    }

    /*
     * Called using details of the product to process
     * the purchase */
    public final void startPurchaseFlow() {
        if(selectedProduct != null) {
            ImmutableList<BillingFlowParams.ProductDetailsParams> products = ImmutableList.of(BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(selectedProduct)
                    .setOfferToken(productSku)
                    .build());
             BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(products)
                    .build();
             BillingResult result = billingClient.launchBillingFlow(this, flowParams);
             Log.d("Sentinel_Billing", String.valueOf(result.getResponseCode()));
        } else {
            Toast.makeText(BaseApplication.getAppContext(), BaseApplication.getAppContext().getString(R.string.product_not_loaded), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The loading dialog stays up until verifyPurchase posts its result back to the main thread.
     */
    private void handleSuccessfulPurchase(Purchase purchase){
        setLoading(true);
        verifyPurchase(purchase);
    }
    /**
     * Verifies a Play purchase with the licensing server on a new single-thread executor, then
     * posts the outcome to the main looper. The outcome either marks the app licensed and
     * acknowledges the purchase, or clears the stored license.
     */
    public void verifyPurchase(Purchase purchase) {
        Executor executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(() -> {
            final String requestTemplate = "%s/api/licenses/v2/CheckPurchase";

            final String requestUrl = String.format(requestTemplate, serverAddress);

            boolean isSuccess = false;
            PurchaseResponse gResponse = new PurchaseResponse();
            // The default is a failed result, so every error path that never parses a response
            // leads to the else branch below.
            gResponse.setPurchaseResult(false);

            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(Date.class, new DateDeserializer());
            final Gson gson = builder.create();
            HttpURLConnection httpsURLConnection = null;
            InputStream inputStream = null;
            try {
                final URL url = new URL(requestUrl);
                httpsURLConnection = (HttpURLConnection) url.openConnection();
                httpsURLConnection.setRequestMethod("POST"); // here you are telling that it is a POST request, which can be changed into "PUT", "GET", "DELETE" etc.
                httpsURLConnection.setDoInput(true);
                httpsURLConnection.setDoOutput(true);
                httpsURLConnection.setRequestProperty("Content-Type", "application/json"); // here you are setting the `Content-Type` for the data you are sending which is `application/json`

                // The body carries the fixed subscription product id, the stored license id, this
                // app's package name and the Play purchase token.
                final PurchaseRequest request = new PurchaseRequest("pelvedor.mobilesecurity.subscription.12months.auto.renew.1",
                        PreferenceManager.getInstance().getLicenseId(), getPackageName(), purchase.getPurchaseToken());

                final String requestJson = gson.toJson(request, PurchaseRequest.class);
                OutputStreamWriter wr= new OutputStreamWriter(httpsURLConnection.getOutputStream());
                wr.write(requestJson);
                // The request body has to be written and closed before the response is read.
                wr.close();

                httpsURLConnection.connect();
                // For an HTTP error status, HttpURLConnection throws here instead of returning a
                // stream, so the outer catch handles it with isSuccess still false.
                inputStream = httpsURLConnection.getInputStream();

                try {
                    final BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
                    gResponse = gson.fromJson(br, PurchaseResponse.class);
                    httpsURLConnection.disconnect();
                    httpsURLConnection = null;
                    inputStream.close();
                    // isSuccess is true only when the body was read and parsed. It separates "the
                    // server said no" from "the server could not be reached".
                    isSuccess = true;
                } catch (Exception e) {
                    if (httpsURLConnection != null) {
                        httpsURLConnection.disconnect();
                        httpsURLConnection = null;
                    }
                    inputStream.close();
                }

            } catch(Exception e) {
                try {
                    if (httpsURLConnection != null && httpsURLConnection.getResponseCode() == 404) {
                        httpsURLConnection.disconnect();
                        httpsURLConnection = null;
                    }
                } catch (IOException exception) {
                    exception.printStackTrace();
                }
                if (httpsURLConnection != null) {
                    httpsURLConnection.disconnect();
                }
            }
            // Effectively final copies so that the main-thread lambda can read them.
            final PurchaseResponse tResponse = gResponse;
            final boolean requestSucceeded = isSuccess;
            handler.post(() -> {
                setLoading(false);
                if(tResponse.isPurchaseResult()) {
                    PreferenceManager.getInstance().setLicensed(true);
                    // The server's expiry is multiplied by 1000 because loadLicenseInfo compares
                    // it with Date milliseconds; for example, 86,400 becomes 86,400,000. The long
                    // literal keeps the product in long arithmetic.
                    PreferenceManager.getInstance().setExpirationTime(tResponse.getExpireDate() * 1000L);
                    PreferenceManager.getInstance().save();
                    // Acknowledgement happens only after the server confirms the purchase.
                    // acknowledgePurchase itself skips purchases that are already acknowledged.
                    acknowledgePurchase(purchase);
                    pendingPurchase = purchase;
                    updateLicenseStatement();
                } else {
                    if(requestSucceeded) {
                        // The server answered but rejected the purchase, so the license flag,
                        // license key and expiry are all cleared before the toast.
                        PreferenceManager prefs = PreferenceManager.getInstance();
                        prefs.setLicensed(false);
                        prefs.setLicenseKey("");
                        prefs.setExpirationTime(0L);
                        prefs.save();
                        // The post to the main looper already runs on the UI thread, so
                        // runOnUiThread executes this immediately.
                        runOnUiThread(() -> {
                            Toast
                                    .makeText(getApplicationContext(), R.string.purchase_not_verified, Toast.LENGTH_LONG)
                                    .show();
                        });
                    } else {
                        runOnUiThread(() -> {
                            Toast
                                    .makeText(getApplicationContext(), R.string.server_error, Toast.LENGTH_LONG)
                                    .show();
                        });
                    }
                }
            });
        });
    }
    /**
     * Receives the outcome of startConnection. On code 0 it queries the details of the single
     * subscription product, then checks which subscriptions the user already owns.
     */
    public BillingClientStateListener billingStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            setLoading(true);

            // Stored so that processPurchaseResponse can act on the latest setup result.
            billingResponseCode = billingResult.getResponseCode();

            if (billingResponseCode == 0){
                ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("pelvedor.mobilesecurity.subscription.12months.auto.renew.1")
                        .setProductType("subs")
                        .build());

                QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

                billingClient.queryProductDetailsAsync(params, (billingResult1, skuDetailsList) -> {
                    // The details are used, and active subscriptions are queried, only when the
                    // device supports subscriptions; otherwise the callback does nothing.
                    if(billingClient.isFeatureSupported("subscriptions").getResponseCode() == 0) {

                    if(skuDetailsList != null) {
                        purchaseDetailsList = new ArrayList<>(skuDetailsList);

                        for (ProductDetails  product: purchaseDetailsList) {
                            // Each product in the list overwrites selectedProduct, so the last
                            // entry is the one that gets purchased.
                            selectedProduct = product;

                            List<ProductDetails.SubscriptionOfferDetails> subPlans = product.getSubscriptionOfferDetails();
                            if(subPlans != null) {
                                for (ProductDetails.SubscriptionOfferDetails subPlan : subPlans) {
                                    String tag = subPlan.getOfferId();

                                    // Skip offers tagged as free trials
                                    if (TextUtils2.isEmpty(tag) || !TextUtils2.contains(tag, "freetrial")) {
                                        productSku = subPlan.getOfferToken();
                                        for (ProductDetails.PricingPhase phase : subPlan.getPricingPhases().getPricingPhaseList()) {
                                            // Each pricing phase overwrites productTitle, so the
                                            // price of the last phase is shown. With phases
                                            // [intro, regular], the regular price is displayed.
                                            productTitle = phase.getFormattedPrice();
                                        }
                                        break;
                                    }
                                }
                            }

                            productToken = product.getProductId();
                            // The screen is redrawn for each product so that licenseText picks up
                            // the new price.
                            updateLicenseStatement();
                        }
                    }
                    queryActiveSubscriptions();}
                });
            }
        }

        // Sleeps 200 ms on the callback thread and then reconnects. With retryCount at 0 through 4
        // it increments and retries. At 5 it shows the failure toast and resets to 0 without
        // reconnecting, so each sixth consecutive disconnect ends the retries.
        @Override
        public void onBillingServiceDisconnected() {
            try {
                Thread.sleep(200);
            } catch (InterruptedException exception) {
                exception.printStackTrace();
            }
            if(retryCount == 5) {
                runOnUiThread(() -> Toast
                        .makeText(LicenseActivity.this, getString(R.string.billing_connection_failed), Toast.LENGTH_SHORT)
                        .show());
                retryCount =0;
            } else {
                retryCount++;
                billingClient.startConnection(billingStateListener);
            }
        }


    };

    /**
     * Only logs the result. A failed acknowledgement is not retried here.
     */
    public AcknowledgePurchaseResponseListener acknowledgeListener = billingResult -> {
        if (billingResult.getResponseCode() == 0) {
            Log.d("Sentinel_Billing", "acknowledgement of Purchase is SUCCESSFULL");
        } else {
            Log.d("Sentinel_Billing", "acknowledgement of Purchase is FAILED");
        }
    };

    /**
     * Sends every subscription in PURCHASED state to the server, acknowledged or not, unlike
     * onResume, which handles only unacknowledged one-time purchases. The query's response code is
     * not checked before the list is read.
     */
    private void queryActiveSubscriptions() {
        if (billingClient != null) {
            billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder()
                            .setProductType("subs")
                            .build(),
                    (billingResult, purchases) -> {
                        for (Purchase purchase : purchases) {
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                handleSuccessfulPurchase(purchase);
                            }
                        }
                    }
            );
        }
    }
    /**
     * Code 0 with a list verifies each PURCHASED entry, so pending purchases are skipped. Code 1
     * (user cancelled) is only logged. Code 7 (item already owned) re-queries subscriptions so
     * that the owned one is verified. Every other code is ignored.
     */
    public final void processQueryResults(BillingResult billingResult, List< Purchase > purchases) {
        if (billingResult.getResponseCode() == 0 && purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                     handleSuccessfulPurchase(purchase);
                }
            }
        } else if (billingResult.getResponseCode() == 1) {
            Log.d("Sentinel_Billing", "User Cancel the subscription");
        } else if (billingResult.getResponseCode() == 7) {
            queryActiveSubscriptions();
        }
    }
    /**
     * Acknowledgement is skipped for purchases Play already reports as acknowledged. The result
     * goes to acknowledgeListener.
     */
    private void acknowledgePurchase(Purchase purchase) {
        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();

            billingClient.acknowledgePurchase(acknowledgeParams, acknowledgeListener);
        }
    }
    /**
     * Acts only when subscriptions are supported. Code 0 starts the purchase flow, codes -1, 2 and
     * 3 show disconnected, unavailable or billing-unavailable toasts, and any other code,
     * including the sentinel, does nothing.
     */
    public final void processPurchaseResponse() {
        if (billingClient.isFeatureSupported("subscriptions").getResponseCode() == 0) {
            switch (billingResponseCode) {
                case -1:
                    Toast.makeText(this, getString(R.string.service_disconnected), Toast.LENGTH_SHORT).show();
                    break;
                case 0:
                    startPurchaseFlow();
                    break;
                case 2:
                    Toast.makeText(this, getString(R.string.service_unavailable), Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(this, getString(R.string.billing_unavailable), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * Asks the server for the state of the stored license id with a GET on a background executor,
     * then on the main thread saves the result. Only a definite "not licensed" answer goes on to
     * start billing.
     */
    public void getRemoteSync() {
        Executor executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(() -> {
            final String requestTemplate = "%s/api/licenses/v1/%s/SyncLicense?appType=%d";
            // For example, it builds serverAddress + "/api/licenses/v1/" + licenseId +
            // "/SyncLicense?appType=5".
            final String requestUrl = String.format(requestTemplate, serverAddress,
                    PreferenceManager.getInstance().getLicenseId(), 5);

            boolean isSuccess = false;
            LicenseResponse gResponse = new LicenseResponse();
            gResponse.setLicenseResult(false);

            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(Date.class, new DateDeserializer());
            final Gson gson = builder.create();
            HttpURLConnection httpsURLConnection = null;
            InputStream inputStream = null;
            try {
                final URL url = new URL(requestUrl);
                httpsURLConnection = (HttpURLConnection) url.openConnection();
                httpsURLConnection.setRequestMethod("GET");

                // getInputStream opens the connection itself, so no explicit connect call is
                // needed. An HTTP error status throws into the outer catch.
                inputStream = httpsURLConnection.getInputStream();
                try {
                    final BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
                    gResponse = gson.fromJson(br, LicenseResponse.class);
                    httpsURLConnection.disconnect();
                    httpsURLConnection = null;
                    inputStream.close();
                    isSuccess = true;
                } catch (Exception e) {
                    if (httpsURLConnection != null) {
                        httpsURLConnection.disconnect();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                }
            } catch(Exception e) {
                try {
                    if (httpsURLConnection != null && httpsURLConnection.getResponseCode() == 404) {
                        httpsURLConnection.disconnect();
                        httpsURLConnection = null;
                    }
                } catch (IOException exception) {
                    exception.printStackTrace();
                }
                if (httpsURLConnection != null) {
                    httpsURLConnection.disconnect();
                }
            }
            final LicenseResponse tResponse = gResponse;
            final boolean requestSucceeded = isSuccess;
            handler.post(() -> {
                setLoading(false);
                // There are three outcomes: licensed, which saves the expiry in milliseconds; a
                // definite "not licensed", which clears the license and starts billing; and no
                // usable answer, which shows an error dialog and leaves billing unstarted.
                if(tResponse.isLicenseResult()) {
                    PreferenceManager.getInstance().setLicensed(true);
                    PreferenceManager.getInstance().setExpirationTime(tResponse.getExpireDate() * 1000L);
                    PreferenceManager.getInstance().save();

                    updateLicenseStatement();
                } else if(requestSucceeded) {
                    PreferenceManager.getInstance().setLicensed(false);
                    PreferenceManager.getInstance().setExpirationTime(0L);
                    PreferenceManager.getInstance().setLicenseKey("");
                    PreferenceManager.getInstance().save();

                    updateLicenseStatement();
                    // This is the only place where the billing client is created, so a licensed
                    // user never connects to Play from this screen.
                    initBillingClient();
                } else {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(LicenseActivity.this);
                    builder1.setTitle(R.string.error_title);
                    builder1.setPositiveButton(android.R.string.ok, null);
                    builder1.setMessage(R.string.server_error);
                    builder1.show();
                }
            });
        });
    }

    /**
     * true posts a new loading dialog to the UI thread. false clears purchaseInProgress and
     * dismisses the dialog currently referenced by loadingDialog.
     */
    private void setLoading(boolean isLoading) {
        if (isLoading) {
            runOnUiThread(this::showLoadingDialog);
        } else {
            purchaseInProgress = false;
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Replaces the loadingDialog reference, so a later dismiss reaches only the most recently
     * shown dialog.
     */
    public final void showLoadingDialog() {
        loadingDialog = DialogFactory.showLoading(this, getString(R.string.loading_message));
    }
    /**
     * Posts to the UI thread because billing and executor callbacks call this method as well.
     */
    private void updateLicenseStatement() {
        runOnUiThread(this::loadLicenseInfo);
    }
    /**
     * Shows the active-license layout and remaining days when the preferences say licensed, and
     * otherwise shows the purchase layout. In every case it writes the price and dismisses the
     * loading dialog.
     */
    public final void loadLicenseInfo() {
       if(PreferenceManager.getInstance().isLicensed()){
            activeLayout.setVisibility(View.GONE);
            licensedLayout.setVisibility(View.VISIBLE);
            purchaseLayout.setVisibility(View.GONE);
            actionButton.setText(getResources().getString(R.string.manage_subscription));
            statusText.setText(getResources().getString(R.string.license_active));

            try {
                Date now = new Date();
                Date expiration = new Date(PreferenceManager.getInstance().getExpirationTime());
                long diff = expiration.getTime() - now.getTime();
                // Integer division truncates toward zero. 36 hours left gives 1 day, 12 hours left
                // gives 0, and an expiry in the past gives a negative count.
                long days = diff / (24 * 60 * 60 * 1000);

                expiryText.setText(getResources().getString(R.string.remaining_days, Long.valueOf(days)));

                if(days <= 0){
                    // When the remaining count is 0 or negative, the purchase layout is shown
                    // again even though the license is still flagged active.
                    purchaseLayout.setVisibility(View.VISIBLE);
                }
            } catch(Exception e) {
                Log.d("Sentinel_Billing", "License time error: " + e.getMessage());
            }
            // From now on the action button opens subscription management instead of
            // LicenseEnterActivity.
            actionButton.setOnClickListener(this::handleActBtnClick);
        }else {
            statusText.setText(getResources().getString(R.string.license_inactive));
            purchaseLayout.setVisibility(View.VISIBLE);
        }
        // productTitle stays empty until the product details callback sets a price.
        licenseText.setText(productTitle);
        // Every path through updateLicenseStatement ends here, which dismisses the loading dialog.
        setLoading(false);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the toolbar home arrow, is handled as a back press.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // While purchaseInProgress is set, back does nothing, and the user stays on this screen.
        if (purchaseInProgress) {
            return;
        }
        // Leaving this screen always opens UserPageActivity and finishes this activity, rather
        // than returning to whatever was below it.
        startActivity(new Intent(this, UserPageActivity.class));
        finish();
    }
}
