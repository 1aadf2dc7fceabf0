/*
 * Drives the license screen from first display to a verified purchase. onViewCreated shows the
 * loading dialog and asks the licensing server for a key license; only when the server says none
 * exists is a BillingClient built. That client's LicenseBillingListener then loads the
 * subscription's details and re-checks owned purchases. Every purchased subscription, whether
 * found that way, on resume or through the purchase flow, goes to the server's CheckPurchase
 * check, and only a confirmed one is acknowledged with the store. Each asynchronous step ends by
 * hiding the shared loading dialog or posting updateUi, which repaints from the stored settings.
 */
package tr.com.pelvedor.mobilesecurity.fragments;

import tr.com.pelvedor.mobilesecurity.R;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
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
import tr.com.pelvedor.mobilesecurity.helpers.ElvaLinSettings;
import tr.com.pelvedor.mobilesecurity.helpers.DateDeserializer;

import unnamed.BaseFragment;
import unnamed.DialogFactory;
import unnamed.FragmentLicenseBinding;

/**
 * Shows the license state and sells the subscription. The state comes from two sources: a key
 * license synced from the licensing server, and a store subscription checked through
 * CheckPurchase. Both are written into ElvaLinSettings, and updateUi reads only from there.
 * productId, price and productDetailsList are static, so every instance of this fragment shares
 * them.
 */
public class LicenseFragment extends BaseFragment implements PurchasesUpdatedListener {

    /** The licensing server; a setting so that the app can be pointed at another one. */
    public static String serverAddress = "https://licensing.appguard.example";

    /**
     * Holds the last setup code stored by LicenseBillingListener. The initial value matches no
     * case in showBillingStatusToast, so that method does nothing before a setup result arrives.
     */
    public int responseCode = -9352794;
    /**
     * Token of the chosen offer that is not a free trial; launchBillingFlow sends it together with
     * productDetails.
     */
    public String offerToken = "";
    public static String productId = "";
    /**
     * Formatted price that updateUi shows; it stays empty until a product query has run.
     */
    public static String price = "";
    public FragmentLicenseBinding binding;
    public BillingClient billingClient;
    /**
     * Counts reconnect attempts made by LicenseBillingListener.onBillingServiceDisconnected, which
     * resets it to 0 once it gives up.
     */
    public int retryCount = 0;
    /**
     * Null until a product query succeeds; launchBillingFlow uses null to decide between launching
     * now and deferring.
     */
    public ProductDetails productDetails;
    public static ArrayList<ProductDetails> productDetailsList;
    public ActionBar actionBar;
    /**
     * While this is true, the back handler ignores back presses; every setLoading(false) clears
     * it.
     */
    public boolean purchaseInProgress = false;
    /**
     * Set when the user asks to buy before productDetails is known; LicenseBillingListener clears
     * it and launches the flow once details arrive.
     */
    public boolean pendingPurchase = false;
    public AlertDialog loadingDialog;
    /**
     * Runs the delayed dialog dismissals; setLoading(true) and onDestroyView cancel a pending one
     * through dismissRunnable.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public Runnable dismissRunnable;
    /**
     * Time the current loading dialog appeared; setLoading uses it to keep the dialog visible at
     * least 450 ms.
     */
    public long dialogShownAt = 0L;
    public final PurchasesUpdatedListener purchasesUpdatedListener;
    public final BillingClientStateListener billingStateListener;
    /**
     * Last purchase the server confirmed in verifyPurchaseWithServer.
     */
    public Purchase purchase;
    public final AcknowledgePurchaseResponseListener acknowledgeListener;


    /**
     * Builds the three listeners as final fields so they exist before any BillingClient is
     * created; every client that startBillingConnection builds reuses these same instances.
     */
    public LicenseFragment() {



        // startBillingConnection registers this lambda, not onPurchasesUpdated, so this is what
        // receives purchase-flow results. The library's codes used here are 0 for OK, 1 for user
        // canceled and 7 for item already owned.
        purchasesUpdatedListener = (billingResult, purchases) -> {

            // 1. Check if Purchase is Successfully Completed
            if (billingResult.getResponseCode() == 0 && purchases != null) {
                for (Purchase purchase : purchases) {

                    // State 1 is PURCHASED. Pending purchases are skipped here and reach the
                    // server only when a later query finds them purchased.
                    if (purchase.getPurchaseState() == 1) {
                        handlePurchase(purchase);
                    }
                }

                // 2. Check if Purchase is Cancelled
            } else if (billingResult.getResponseCode() == 1) {
                Log.d("AppGuard_Billing","User Cancel the subscription");

                // 3. Check if Billing is Already Done
            } else if (billingResult.getResponseCode() == 7) {
                // For an already-owned item, the owned subscriptions are fetched and each
                // purchased one is sent for verification.
                queryPurchases();
            }
        };




        billingStateListener = new LicenseBillingListener(this);

        // Only logs the result; the stored license state does not depend on whether
        // acknowledgement succeeded.
        acknowledgeListener = billingResult -> {
            if (billingResult.getResponseCode() == 0) {
                Log.d("AppGuard_Billing", "acknowledgement of Purchase is SUCCESSFULL");
            } else {
                Log.d("AppGuard_Billing", "acknowledgement of Purchase is FAILED");
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentLicenseBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }


    @Override
    public void onDestroyView() {
        // Ends the store connection along with the view. It then cancels any pending dismissal and
        // closes the dialog immediately, so nothing posted later touches this view's dialog.
        if (billingClient != null) {
            billingClient.endConnection();
        }
        if (dismissRunnable != null) {
            mainHandler.removeCallbacks(dismissRunnable);
            dismissRunnable = null;
        }

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
        binding = null;
        super.onDestroyView();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Every menu item, the home arrow included, goes through handleMenuSelection before the
        // default handling.
        handleMenuSelection();
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onResume() {
        super.onResume();
        // billingClient exists only after startBillingConnection has run. A resume that happens
        // before the server sync has reported no key license therefore skips this check.
        if (billingClient != null) {
            billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder()
                            .setProductType("subs")
                            .build(),
                    (BillingResult billingResult, List<Purchase> purchases) -> {
                        if (billingResult.getResponseCode() == 0) {
                            for (Purchase p : purchases) {
                                // Only purchased subscriptions that are not yet acknowledged are
                                // verified here, so coming back to the screen does not resend
                                // completed purchases.
                                if (p.getPurchaseState() == 1 && !p.isAcknowledged()) {
                                    handlePurchase(p);

                                }
                            }
                        }
                    }
            );
        }

    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbar();

        // The terms box starts checked, and both click listeners check it again, so a tap cannot
        // leave it unchecked.
        binding.content.termsCheckBox.setChecked(true);
        binding.content.termsCheckBox.setOnClickListener(v -> {
            if (!binding.content.termsCheckBox.isChecked()) {
                binding.content.termsCheckBox.setChecked(true);
            }
        });

        binding.content.termsLabel.setOnClickListener(v -> {
            if (!binding.content.termsCheckBox.isChecked()) {
                binding.content.termsCheckBox.setChecked(true);
            }
        });

        // Subscribe and renew both go through launchBillingFlow, which defers the purchase if
        // product details have not loaded yet.
        binding.content.subscribeButton.setOnClickListener(v -> launchBillingFlow());
        binding.content.renewButton.setOnClickListener(v -> launchBillingFlow());

        binding.content.manageButton.setOnClickListener(v ->
                navigate(R.id.subscription_info_destination, navOptions()));

        binding.content.licenseKeyButton.setOnClickListener(v ->
                navigate(R.id.license_key_destination, navOptions()));

        // The main-thread callback of syncLicenseFromServer hides this dialog first, on every
        // branch.
        setLoading(true);
        refreshSettings();
        syncLicenseFromServer();


        requireActivity().getOnBackPressedDispatcher()
                .addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        // Back is swallowed while a purchase is marked in progress; otherwise the
                        // store connection is ended before leaving the screen.
                        if (isPurchaseInProgress(LicenseFragment.this)) return;
                        if (getBillingClient(LicenseFragment.this) != null) {
                            getBillingClient(LicenseFragment.this).endConnection();
                        }
                        navigate(R.id.license_destination, false, R.id.home_destination, popUpToOptions(R.id.nav_graph_root, true));
                    }
                });


    }

    private void setupToolbar() {
        AppCompatActivity activity = (AppCompatActivity) requireActivity();
        // The toolbar from the binding becomes the activity's action bar, so the binding must
        // already be inflated; onViewCreated calls this after onCreateView.
        activity.setSupportActionBar(binding.toolbar);
        actionBar = activity.getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_arrow_back));
        }
        // The up arrow navigates the same way as the back handler, but it neither checks
        // purchaseInProgress nor ends the billing connection.
        binding.toolbar.setNavigationOnClickListener(v ->
                navigate(R.id.license_destination, false, R.id.home_destination, popUpToOptions(R.id.nav_graph_root, true)));
    }



    /**
     * Acts only when billingClient.isFeatureSupported("subscriptions") answers 0. It then branches on responseCode
     * as last stored by onSetupFinished: codes 2, -1 and 3 each show their matching toast, 0
     * launches the billing flow, and any other value does nothing.
     */
    public final void showBillingStatusToast() {

        // startBillingConnection assigns billingClient just before calling this. Because
        // startConnection reports its result later through LicenseBillingListener, the
        // responseCode read here may come from an earlier connection.
        if (billingClient.isFeatureSupported("subscriptions").getResponseCode() == 0) {
            switch (responseCode) {
                case 2:
                    Toast.makeText(requireContext(), getString(R.string.billing_service_unavailable), Toast.LENGTH_SHORT).show();
                    break;
                case -1:
                    Toast.makeText(requireContext(), getString(R.string.billing_service_disconnected), Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(requireContext(), getString(R.string.billing_unavailable), Toast.LENGTH_SHORT).show();
                    break;
                case 0:
                    launchBillingFlow();
                    break;
            }
        }
    }


    /**
     * Asks the licensing server for this device's key license on a new single-thread executor,
     * then applies the answer on the main thread. A valid license is stored as the key license. A
     * successful answer without one clears the key license and starts the store connection. A
     * failed request only shows an error dialog.
     */
    public void syncLicenseFromServer() {
        Executor executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(() -> {
            final String BASE_URL = serverAddress;

            final int PRODUCT_TYPE = 5;
            String myImei = ElvaLinSettings.getInstance().getImei();
            LicenseResponse apiResponse = new LicenseResponse();
            // The default answer has licenseResult false, so any failure below falls through to
            // the no-license or error branches.
            apiResponse.setLicenseResult(false);
            boolean requestSuccessful = false;

            // The result is serverAddress followed by /api/licenses/v1/, the value of
            // ElvaLinSettings.getImei(), then /SyncLicense?appType=5.
            String urlStr = String.format("%s/api/licenses/v1/%s/SyncLicense?appType=%d",
                    BASE_URL, myImei, PRODUCT_TYPE);

            // Dates in the response go through DateDeserializer; all other fields map with Gson's
            // defaults.
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(Date.class, new DateDeserializer())
                    .create();

            HttpURLConnection connection = null;
            InputStream iStream = null;

            try {
                URL url = new URL(urlStr);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");

                iStream = connection.getInputStream();
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(iStream));

                    apiResponse = gson.fromJson(reader, LicenseResponse.class);
                    connection.disconnect();
                    connection = null;
                    iStream.close();
                    // Set only after the body has been parsed, which separates "server said no
                    // license" from "no usable answer".
                    requestSuccessful = true;
                } catch (Exception e) {
                    // Reading failed: release the connection and the stream
                    if (connection != null) connection.disconnect();
                    iStream.close();
                }

            } catch (Exception e) {
                // Request failed: on a 404 close the connection right away, then release everything
                try {
                    // getResponseCode can itself throw, hence the inner try; after a 404 the field
                    // is nulled so the general disconnect below skips it.
                    if (connection != null && connection.getResponseCode() == 404) {
                        connection.disconnect();
                        connection = null;
                    }
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
                if (connection != null) connection.disconnect();
                if (iStream != null) {
                    try {
                        iStream.close();
                    } catch (IOException ioException) {
                        ioException.printStackTrace();
                    }
                }
            }


            final LicenseResponse finalResponse = apiResponse;
            final boolean finalSuccess = requestSuccessful;

            handler.post(() -> {
                // Hides the loading dialog before any branch runs, so even the error dialog
                // appears without it.
                setLoading(false);
                ElvaLinSettings settings = ElvaLinSettings.getInstance();

                if (finalResponse.isLicenseResult() && finalResponse.getExpireDate() > 0) {


                    // A stored key license that has not expired takes precedence: the server's
                    // expiry and cloud scan limits are not written, and only the UI is refreshed.
                    if (settings.isLicenseKeyActivated() && settings.getKeyLicenseExpireDate() > System.currentTimeMillis()) {

                        postUiUpdate();

                        return;
                    }

                    settings.setLicenseKeyActivated(true);
                    // The server sends seconds, and multiplying by 1000 gives the milliseconds
                    // that System.currentTimeMillis uses; for example, 86400 becomes 86400000.
                    settings.setKeyLicenseExpireDate(finalResponse.getExpireDate() * 1000L);

                    // A source already set to GOOGLE keeps priority; KEY is written only when the
                    // source is anything else.
                    if (!"GOOGLE".equals(settings.getActiveLicenseSource())) {
                        settings.setActiveLicenseSource("KEY");
                    }


                    int newHashMb = finalResponse.getHashMb();
                    int newFileMb = finalResponse.getFileMb();


                    // Zero or negative limits fall back to 10 and 5, the same defaults the
                    // no-license branch writes.
                    if (newHashMb <= 0) newHashMb = 10;
                    if (newFileMb <= 0) newFileMb = 5;

                    settings.setCloudScanType(finalResponse.getCloudScanType());
                    settings.setCloudScanHashMb(newHashMb);
                    settings.setCloudScanFileMb(newFileMb);
                    settings.saveAll();
                    postUiUpdate();

                } else if (finalSuccess) {


                    // The server answered without a valid license, so the key license is cleared
                    // and the cloud scan settings go back to their defaults.
                    settings.setLicenseKeyActivated(false);
                    settings.setKeyLicenseExpireDate(0);
                    settings.setLicense("");


                    settings.setCloudScanType(0);
                    settings.setCloudScanHashMb(10);
                    settings.setCloudScanFileMb(5);
                    settings.saveAll();

                    // The store is contacted from here only after the server has reported no key
                    // license; the connection and product query then continue in
                    // LicenseBillingListener.
                    startBillingConnection();
                    postUiUpdate();

                } else {
                    // The dialog needs a live activity, so if the fragment has detached, the error
                    // is dropped. No billing connection is started on this path.
                    if (isAdded() && !requireActivity().isFinishing()) {
                        new AlertDialog.Builder(requireContext())
                                .setTitle(R.string.error_title)
                                .setPositiveButton(android.R.string.ok, null)
                                .setMessage(R.string.connection_error)
                                .show();
                    }
                }
            });
        });
    }

    public final void refreshSettings() {
        ElvaLinSettings.getInstance().refreshLicenseSource();
    }



    public final void acknowledgePurchase(Purchase purchase) {
        // Already acknowledged purchases are skipped; acknowledgeListener only logs the outcome.
        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams
                    .newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();

            billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
        }

    }

    /* --------------------------------------------------------------------- */
    /* Billing helper methods                                                */
    /* --------------------------------------------------------------------- */

    public final void handlePurchase(Purchase purchase) {
        // The dialog shown here is hidden when the main-thread callback of
        // verifyPurchaseWithServer runs.
        setLoading(true);
        verifyPurchaseWithServer(purchase);
    }



    /**
     * Sends the purchase token to the server's CheckPurchase endpoint on a background thread and
     * applies the verdict on the main thread. A confirmed purchase becomes the active GOOGLE
     * license and is acknowledged with the store.
     */
    public void verifyPurchaseWithServer(Purchase purchase) {

        Executor executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(() -> {
            // Sabitler
            final String BASE_URL = serverAddress;
            // Sent as the product id for every purchase; it is the same id that
            // LicenseBillingListener queries.
            final String PRODUCT_ID = "pelvedor.mobilesecurity.subscription.12months.auto.renew.1";

            String urlStr = String.format("%s/api/licenses/v2/CheckPurchase", BASE_URL);
            boolean requestSuccessful = false;
            PurchaseResponse apiResponse = new PurchaseResponse(); // Default boş yanıt
            apiResponse.setPurchaseResult(false);

            Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateDeserializer()).create();

            HttpURLConnection connection = null;
            InputStream iStream = null;

            try {
                URL url = new URL(urlStr);
                connection = (HttpURLConnection) url.openConnection();

                // POST ayarları
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");

                // JSON Payload
                PurchaseRequest requestDto = new PurchaseRequest(
                        PRODUCT_ID,
                        ElvaLinSettings.getInstance().getImei(),
                        requireContext().getPackageName(),
                        purchase.getPurchaseToken()
                );

                // The body carries the fixed product id, the getImei value, this app's package
                // name and the purchase token. requireContext throws on this background thread if
                // the fragment has detached, and the catch below treats that as a failed request.
                String jsonInput = gson.toJson(requestDto, PurchaseRequest.class);

                OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
                writer.write(jsonInput);
                writer.close();

                connection.connect();

                // Veriyi Oku
                iStream = connection.getInputStream();
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(iStream));
                    apiResponse = gson.fromJson(reader, PurchaseResponse.class);
                    connection.disconnect();
                    connection = null;
                    iStream.close();
                    // Set only after parsing, so a false verdict with finalSuccess true means the
                    // server rejected the purchase.
                    requestSuccessful = true;
                } catch (Exception e) {
                    // Reading failed: release the connection and the stream
                    if (connection != null) connection.disconnect();
                    iStream.close();
                }

            } catch (Exception e) {
                // Request failed: on a 404 close the connection right away, then release everything
                try {
                    if (connection != null && connection.getResponseCode() == 404) {
                        connection.disconnect();
                        connection = null;
                    }
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
                if (connection != null) connection.disconnect();
                if (iStream != null) {
                    try {
                        iStream.close();
                    } catch (IOException ioException) {
                        ioException.printStackTrace();
                    }
                }
            }

            // Sonuçları Ana Threade Taşı
            final PurchaseResponse finalResponse = apiResponse;
            final boolean finalSuccess = requestSuccessful;

            handler.post(() -> {
                setLoading(false);
                ElvaLinSettings settings = ElvaLinSettings.getInstance();

                // Settings are saved before the acknowledgement is sent, so the license is stored
                // even if acknowledging fails.
                if (finalResponse.isPurchaseResult()) {
                    settings.setGoogleSubActive(true);

                    // An expiry of 0 or less keeps the previously stored expiry; a positive one is
                    // converted from seconds to milliseconds.
                    if (finalResponse.getExpireDate() > 0) {
                        settings.setGoogleSubExpireDate(finalResponse.getExpireDate() * 1000L);
                    }

                    // The store subscription becomes the active source even when a key license is
                    // active.
                    settings.setActiveLicenseSource("GOOGLE");

                    settings.setCloudScanHashMb(10);
                    settings.setCloudScanFileMb(5);
                    settings.saveAll();

                    acknowledgePurchase(purchase);
                  this.  purchase=purchase;
                    postUiUpdate();

                } else if (finalSuccess) {
                    // The server rejected the purchase: the store subscription is marked inactive
                    // and its expiry cleared, and the purchase is not acknowledged.
                    settings.setGoogleSubActive(false);
                    settings.setGoogleSubExpireDate(0);
                    settings.saveAll();

                    runOnUi(() -> {
                        Toast.makeText(requireContext(), R.string.purchase_verification_failed, Toast.LENGTH_LONG).show();
                    });
                } else {
                    // No usable answer came back, so the settings stay as they were and only a
                    // toast is shown.
                    runOnUi(() -> {
                        Toast.makeText(requireContext(), R.string.connection_error, Toast.LENGTH_LONG).show();
                    });
                }
            });
        });
    }
    /**
     * Fetches owned subscriptions and sends every purchased one, acknowledged or not, through
     * handlePurchase, so each one shows the loading dialog and contacts the server. This runs
     * after a product query and when the flow reports the item as already owned.
     */
    public final void queryPurchases() {
        if (billingClient != null) {
            billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder().setProductType("subs").build(),
                    (BillingResult billingResult, List<Purchase> purchases) -> {
                        for (Purchase p : purchases) {
                            if (p.getPurchaseState() == 1) {
                                handlePurchase(p);

                            }
                        }
                    }
            );
        }
    }

    /**
     * With a product loaded, launches the purchase for it and the chosen offer; the launch code is
     * only logged, and the outcome arrives through purchasesUpdatedListener. With no product yet,
     * records the request in pendingPurchase and connects, so LicenseBillingListener launches it
     * after loading details.
     */
    public final void launchBillingFlow() {
        if (productDetails != null) {
            ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParams =
                    ImmutableList.of(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productDetails)
                                    .setOfferToken(offerToken)
                                    .build()
                    );

            BillingFlowParams billingFlowParams =
                    BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParams)
                            .build();

            // Launch the billing flow
            Log.d("AppGuard_Billing",""+billingClient.launchBillingFlow(requireActivity(), billingFlowParams).getResponseCode());
        } else {
            pendingPurchase = true;
            if (billingClient == null) {
                // With no client yet, startBillingConnection builds one before connecting.
                startBillingConnection();
            } else {
                billingClient.startConnection(billingStateListener); // triggers product query with same logic
            }
        }
    }




    public final void postUiUpdate() {
        // updateUi touches views, so it is handed to runOnUi; billing and network callbacks call
        // this method instead of updateUi.
        runOnUi(this::updateUi);
    }

    /**
     * Reads only ElvaLinSettings and the static price. When active, the GOOGLE source hides renew
     * and gives the key button the primary style with an 8 dp start margin, e.g. density 2.625
     * gives 21 px after truncation. A key license shows renew and gives no margin.
     */
    public final void updateUi() {
        // 1. Get Settings and Status
        ElvaLinSettings elvaLinSetting = ElvaLinSettings.getInstance();
        // Read once, so the remaining days and the subscribe button's visibility use the same
        // instant.
        long currentTime = System.currentTimeMillis();

        // Aktif kaynağı görsel tasarım için okuyoruz
        String activeSource = elvaLinSetting.getActiveLicenseSource();

        // Abonelik (Google veya Manuel) aktif mi?
        boolean isActive = elvaLinSetting.isLicenseActive();

        // 2. Aktif Lisans Kaydı Düzenleme (Tasarım İçin Google ve Key Ayrımı)
        if (!isActive) {
            binding.content.activeActionsLayout.setVisibility(View.GONE);
        } else {
            binding.content.activeActionsLayout.setVisibility(View.VISIBLE);
            // The key button's params are changed in place and then reassigned below, so the new
            // margin takes effect.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) binding.content.licenseKeyButton.getLayoutParams();

            if ("GOOGLE".equals(activeSource)) {
                binding.content.licenseKeyButton.setVisibility(View.VISIBLE);
                binding.content.renewButton.setVisibility(View.GONE);
                binding.content.licenseKeyButton.setBackgroundResource(R.drawable.bg_button_primary);
                binding.content.licenseKeyButton.setTextColor(getResources().getColor(R.color.button_text_primary));
                layoutParams.setMarginStart((int) (8 * getResources().getDisplayMetrics().density));
            } else {
                binding.content.licenseKeyButton.setVisibility(View.VISIBLE);
                binding.content.renewButton.setVisibility(View.VISIBLE);
                binding.content.licenseKeyButton.setBackgroundResource(R.drawable.bg_button_secondary);
                binding.content.licenseKeyButton.setTextColor(getResources().getColor(R.color.button_text_secondary));
                layoutParams.setMarginStart(0);
            }
            binding.content.licenseKeyButton.setLayoutParams(layoutParams);
        }


        // EĞER LİSANS AKTİFSE
        if (isActive) {
            // 1. Durum Metni
            binding.content.offerLayout.setVisibility(View.GONE);
            binding.content.licenseStatusLayout.setVisibility(View.VISIBLE);

            // 2. Bitiş Tarihi Hesaplama
            long expireDate = elvaLinSetting.getLicenseExpireTime();
            long diffInMillis = expireDate - currentTime;
            // Integer division drops partial days, and max clamps past expiry to 0. For example,
            // 2.5 days left gives 2, and 1.5 days past expiry gives -1, which is shown as 0.
            long remainingDays = Math.max(0, diffInMillis / (24L * 60 * 60 * 1000));
            // 3. Görsel Güncellemeler
            binding.content.remainingDaysText.setText(getResources().getString(R.string.remaining_days, remainingDays));
            binding.content.infoText.setText(getResources().getString(R.string.license_active_info));

            // 4. Yenileme Butonunu Akıllı Kontrol Etme
            // Abonelik süresi dolmuşsa satın alma butonunu ekrana getir, değilse gizle.
            binding.content.subscribeButton.setVisibility(expireDate <= currentTime ? View.VISIBLE : View.GONE);

            // Abonelik yönetim butonu
            binding.content.manageButton.setText(R.string.manage_subscription);
            // Replaces the navigation listener set in onViewCreated with opening the subscription
            // management address from resources.
            binding.content.manageButton.setOnClickListener(v -> {
                String url = getResources().getString(R.string.manage_subscription_url);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            });

        }

        // EĞER LİSANS AKTİF DEĞİLSE (Satın Alma Ekranı)
        else {
            // Bilgi metnini değiştir
            binding.content.infoText.setText(getResources().getString(R.string.license_inactive_info));

            // Lisans durum kartını gizle, fiyat kartını göster
            binding.content.licenseStatusLayout.setVisibility(View.GONE);
            // When inactive, the offer and the subscribe button are shown whatever the stored
            // expiry is.
            binding.content.subscribeButton.setVisibility(View.VISIBLE);
            binding.content.offerLayout.setVisibility(View.VISIBLE);
        }

        // 5. Sabit UI Verileri
        binding.content.priceText.setText(price);


        // 6. Her şey hazır, yükleniyor ekranını kapat
        setLoading(false);
    }


    /**
     * Shows or hides the single loading dialog on the UI thread and ignores calls while the
     * fragment is detached. A hide is deferred so the dialog stays up at least 450 ms: one shown
     * 100 ms ago waits 350 ms, and one shown 600 ms ago closes at once.
     */
    public final void setLoading(boolean status) {
        runOnUi(() -> {
            if (!isAdded()) return;

            if (status) {
                // Cancel any pending dismiss and ensure a single dialog instance
                if (dismissRunnable != null) {
                    // A show cancels a pending hide; otherwise the delayed dismiss would close the
                    // dialog that is being shown.
                    mainHandler.removeCallbacks(dismissRunnable);
                    dismissRunnable = null;
                }

                if (loadingDialog == null || !loadingDialog.isShowing()) {
                    // A dialog cannot attach to a finishing or destroyed activity, so the request
                    // is dropped and loadingDialog keeps its old value.
                    if (!requireActivity().isFinishing() && !requireActivity().isDestroyed()) {
                        loadingDialog = DialogFactory.showLoading(requireActivity(), getString(R.string.loading));
                        dialogShownAt = System.currentTimeMillis();
                    }
                }
            } else {
                // Every hide also ends the purchase-in-progress state that blocks the back button.
                purchaseInProgress = false;
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    long minVisibleMs = 450L;
                    long elapsed = System.currentTimeMillis() - dialogShownAt;
                    long delay = Math.max(0L, minVisibleMs - elapsed);

                    // Only the latest hide stays scheduled, and its delay is counted from when the
                    // dialog appeared.
                    if (dismissRunnable != null) {
                        mainHandler.removeCallbacks(dismissRunnable);
                    }
                    dismissRunnable = () -> {
                        // dismiss can throw IllegalArgumentException when the dialog's window is
                        // already gone; that is ignored, and the references are cleared either
                        // way.
                        try {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        } catch (IllegalArgumentException ignored) {
                        } finally {
                            dismissRunnable = null;
                            loadingDialog = null; // release reference
                        }
                    };
                    mainHandler.postDelayed(dismissRunnable, delay);
                }
            }
        });
    }



    public final void startBillingConnection() {
        // Each call builds a new client that registers purchasesUpdatedListener for purchase
        // results and enables pending purchases for one-time products. The connection it starts is
        // answered by LicenseBillingListener.
        billingClient = BillingClient.newBuilder(requireContext())
                .enablePendingPurchases(
                        PendingPurchasesParams.newBuilder()
                                .enableOneTimeProducts()
                                .build())
                .setListener(purchasesUpdatedListener)
                .build();

        billingClient.startConnection(billingStateListener);
        showBillingStatusToast();
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Only logs; clients built by startBillingConnection deliver purchase results to
        // purchasesUpdatedListener instead.
        Log.d("sdf", "sdf");
    }

    public static void refreshPurchases(LicenseFragment fragment) {
        // These static accessors let LicenseBillingListener reach this fragment's fields; each
        // setter returns the value it stored.
        fragment.queryPurchases();
    }

    public static void setLoadingState(LicenseFragment fragment, boolean state) {
        fragment.setLoading(state);
    }

    public static int setResponseCode(LicenseFragment fragment, int code) {
        fragment.responseCode = code;
        return code;
    }

    public static int getRetryCount(LicenseFragment fragment) {
        return fragment.retryCount;
    }

    public static int setRetryCount(LicenseFragment fragment, int newRetry) {
        fragment.retryCount = newRetry;
        return newRetry;
    }

    public static int incrementRetryCount(LicenseFragment fragment) {
        // Post-increment returns the count before raising it: a count of 2 returns 2 and leaves 3.
        return fragment.retryCount++;
    }

    public static BillingClient getBillingClient(LicenseFragment fragment) {
        return fragment.billingClient;
    }

    public static BillingClientStateListener getBillingStateListener(LicenseFragment fragment) {
        return fragment.billingStateListener;
    }

    public  static ArrayList<ProductDetails> getProductDetailsList() {
        return productDetailsList;
    }

    /**
     * The list is static, so it keeps the last query result across fragment instances.
     */
    public static ArrayList<ProductDetails> setProductDetailsList(ArrayList<ProductDetails> newProductDetailsList) {
        productDetailsList = newProductDetailsList;
        return newProductDetailsList;
    }

    public static ProductDetails setProductDetails(LicenseFragment fragment, ProductDetails productDetails) {
        fragment.productDetails = productDetails;
        return productDetails;
    }

    public static String setOfferToken(LicenseFragment fragment, String token) {
        fragment.offerToken = token;
        return token;
    }


    public static String setProductId(String id) {
        LicenseFragment.productId = id;
        return id;
    }

    public static String setPrice(String p) {
        LicenseFragment.price = p;
        return p;
    }

    public static boolean isPendingPurchase(LicenseFragment fragment) {
        return fragment.pendingPurchase;
    }

    public static boolean setPendingPurchase(LicenseFragment fragment, boolean state) {
        fragment.pendingPurchase = state;
        return state;
    }

    public static ProductDetails getProductDetails(LicenseFragment fragment) {
        return fragment.productDetails;
    }

    public static void startPurchase(LicenseFragment fragment) {
        // Called once productDetails is set; with it still null, launchBillingFlow would defer
        // again through pendingPurchase.
        fragment.launchBillingFlow();
    }

    public static void triggerUiUpdate(LicenseFragment fragment) {
        fragment.postUiUpdate();
    }

    public static boolean isPurchaseInProgress(LicenseFragment fragment) {
        return fragment.purchaseInProgress;
    }



}
