/*
 * Shows a security audit screen with two three-column grids: six device-risk tiles and ten
 * app-category tiles whose counts come from per-category app scans. Device checks run on a thread
 * pool, and once they post their result the app categories are scanned in parallel; the loaded
 * flag and a pending counter let onLoadComplete clear the loading overlay only after both phases
 * finish. Later views skip the overlay through showCached. A fragment result with cache_updated
 * reloads the device tiles and refreshes the counts from the scan cache. Background results reach
 * the lists through mainHandler, and destroyed and binding checks drop them once the fragment or
 * its view is gone.
 */
package tr.com.pelvedor.mobilesecurity.fragments;

import tr.com.pelvedor.mobilesecurity.R;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.AppAdapter;
import unnamed.AppInfo;
import unnamed.AppItem;
import unnamed.AppListKt;
import unnamed.BaseFragment;
import unnamed.CachedAppScanner;
import unnamed.CpuCores;
import unnamed.DeviceAdapter;
import unnamed.DeviceItem;
import unnamed.SecurityAuditBinding;
import unnamed.SecurityChecks;

public class SecurityAuditFragment extends BaseFragment {

    public SecurityAuditBinding binding;
    public DeviceAdapter deviceAdapter;
    public AppAdapter appAdapter;

    /**
     * Tile lists shared with the adapters by reference; background results change them only on the
     * main thread, and the adapter is notified after each change.
     */
    public final List<DeviceItem> deviceItems = new ArrayList<>();
    public final List<AppItem> appItems = new ArrayList<>();

    /**
     * Pool sized by CpuCores.count(); created in onViewCreated and shut down in onDestroyView, so
     * every load method first checks it exists and is not shut down.
     */
    public ExecutorService executor;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Number of app-category scans from loadAppCounts still outstanding; the overlay is hidden
     * only when it reaches zero.
     */
    public final AtomicInteger pendingCount = new AtomicInteger(0);

    /**
     * Set true once the device-check phase posts its result, on success or failure; cleared by
     * reloadDeviceItems.
     */
    public volatile boolean loaded = false;
    /**
     * Set true only in onDestroy, so it stays false while only the view is torn down; posted
     * callbacks also check binding for that case.
     */
    public volatile boolean destroyed = false;
    /**
     * Becomes true after the first full load; while this fragment instance is kept, a recreated
     * view skips the overlay and reloads in the background.
     */
    public boolean showCached = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = SecurityAuditBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both flags are reset because the fragment instance can outlive its view, and a previous
        // view's run would otherwise leave loaded true.
        destroyed = false;
        loaded = false;
        // onDestroyView shuts the pool down, so a returning view needs a fresh one.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(CpuCores.count());
        }

        setupToolbar(binding.toolbar, R.drawable.ic_back);
        setupRecyclerViews();
        setupWebsiteLink();

        // Listen for app list refresh results to update counts
        getParentFragmentManager().setFragmentResultListener("app_list_result", getViewLifecycleOwner(), (key, bundle) -> {
            // Only a result flagged cache_updated triggers work; reloadDeviceItems reruns the
            // device checks and full scans, while refreshAppCounts reads the scan cache, and both
            // update the same tiles.
            if (bundle.getBoolean("cache_updated", false)) {
                setLoading(false);
                reloadDeviceItems();
                refreshAppCounts();
            }
        });

        // The first display shows the overlay until both load phases finish; later ones keep the
        // content fully visible while the data reloads.
        if (!showCached) {
            setLoading(true);
            loadDeviceItemsAsync();
        } else {
            setLoading(false);
            reloadDeviceItems();
            refreshAppCounts();
        }
    }

    @Override
    public void onDestroyView() {
        // Drops queued main-thread callbacks so none runs against the released binding;
        // shutdownNow then attempts to interrupt running tasks and drops queued ones.
        mainHandler.removeCallbacksAndMessages(null);
        if (executor != null && !executor.isShutdown()) {
            executor.shutdownNow();
        }
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    // region Setup

    public final void setupWebsiteLink() {
        binding.websiteLink.setOnClickListener(v -> openWebsite());
    }

    private void setupRecyclerViews() {
        initDeviceItems();
        // Device tiles always open the detail screen; app tiles do so only once their count has
        // loaded.
        deviceAdapter = new DeviceAdapter(deviceItems, item -> openDetail(item, "DEVICE_MONITORING"));
        binding.deviceRecycler.setLayoutManager(new GridLayoutManager(requireContext(), 3));
        binding.deviceRecycler.setAdapter(deviceAdapter);

        initAppItems();
        appAdapter = new AppAdapter(appItems, item -> {
            if (item.isLoaded()) {
                openDetail(item, "APP_MONITORING");
            }
        });
        binding.appRecycler.setLayoutManager(new GridLayoutManager(requireContext(), 3));
        binding.appRecycler.setAdapter(appAdapter);
    }

    // endregion

    // region Item Initialization

    public final void initDeviceItems() {
        // The guard keeps the lists from doubling when a kept fragment gets a new view; tiles
        // start with no risk and a count of 0, and ids 7 to 16 are the category keys passed to the
        // scanners.
        if (deviceItems.isEmpty()) {
            deviceItems.add(new DeviceItem(1, getString(R.string.vpn_title), getString(R.string.vpn_desc), R.drawable.ic_vpn, false));
            deviceItems.add(new DeviceItem(2, getString(R.string.wifi_title), getString(R.string.wifi_desc), R.drawable.ic_wifi, false));
            deviceItems.add(new DeviceItem(3, getString(R.string.roaming_title), getString(R.string.roaming_desc), R.drawable.ic_roaming, false));
            deviceItems.add(new DeviceItem(4, getString(R.string.wifi_scan_title), getString(R.string.wifi_scan_desc), R.drawable.ic_wifi_scan, false));
            deviceItems.add(new DeviceItem(5, getString(R.string.developer_title), getString(R.string.developer_desc), R.drawable.ic_developer, false));
            deviceItems.add(new DeviceItem(6, getString(R.string.privacy_title), getString(R.string.privacy_desc), R.drawable.ic_privacy, false));
        }
    }

    public final void initAppItems() {
        if (appItems.isEmpty()) {
            appItems.add(new AppItem(7, getString(R.string.admin_apps_title), getString(R.string.admin_apps_desc), R.drawable.ic_admin_apps, 0));
            appItems.add(new AppItem(8, getString(R.string.billing_apps_title), getString(R.string.billing_apps_desc), R.drawable.ic_billing_apps, 0));
            appItems.add(new AppItem(9, getString(R.string.location_apps_title), getString(R.string.location_apps_desc), R.drawable.ic_location_apps, 0));
            appItems.add(new AppItem(10, getString(R.string.phone_state_apps_title), getString(R.string.phone_state_apps_desc), R.drawable.ic_phone_state_apps, 0));
            appItems.add(new AppItem(11, getString(R.string.sensitive_data_apps_title), getString(R.string.sensitive_data_apps_desc), R.drawable.ic_sensitive_data_apps, 0));
            appItems.add(new AppItem(12, getString(R.string.mic_camera_apps_title), getString(R.string.mic_camera_apps_desc), R.drawable.ic_mic_camera_apps, 0));
            appItems.add(new AppItem(13, getString(R.string.sms_apps_title), getString(R.string.sms_apps_desc), R.drawable.ic_sms_apps, 0));
            appItems.add(new AppItem(14, getString(R.string.contacts_apps_title), getString(R.string.contacts_apps_desc), R.drawable.ic_contacts_apps, 0));
            appItems.add(new AppItem(15, getString(R.string.accessibility_apps_title), getString(R.string.accessibility_apps_desc), R.drawable.ic_accessibility_apps, 0));
            appItems.add(new AppItem(16, getString(R.string.overlay_apps_title), getString(R.string.overlay_apps_desc), R.drawable.ic_overlay_apps, 0));
        }
    }

    // endregion

    // region Data Loading

    public final void loadDeviceItemsAsync() {
        // Does nothing when the pool is missing or shut down or the fragment is destroyed.
        if (executor == null || executor.isShutdown() || destroyed) return;
        executor.execute(() -> {
            try {
                List<DeviceItem> items = buildDeviceItems();
                mainHandler.post(() -> {
                    // Results arriving after the view is gone are dropped; the list is replaced in
                    // place because the adapter holds this same list.
                    if (destroyed || binding == null) return;
                    deviceItems.clear();
                    deviceItems.addAll(items);
                    if (deviceAdapter != null) deviceAdapter.notifyDataSetChanged();
                    loaded = true;
                    // loadAppCounts must run first: it sets pendingCount to the tile count, so
                    // this onLoadComplete returns early. Example: with 10 tiles the counter
                    // becomes 10, and only the tenth decrement reaching 0 finishes loading.
                    loadAppCounts();
                    onLoadComplete();
                });
            } catch (Exception e) {
                e.printStackTrace();
                mainHandler.post(() -> {
                    // On failure, loaded is still set so the overlay can clear, and the tiles keep
                    // their previous values; the app counts load as on success.
                    loaded = true;
                    loadAppCounts();
                    onLoadComplete();
                });
            }
        });
    }

    public final List<DeviceItem> buildDeviceItems() {
        // Runs on a pool thread and builds a new list, so the shared deviceItems is only touched
        // later on the main thread.
        SecurityChecks checks = new SecurityChecks(requireContext().getApplicationContext());
        List<DeviceItem> items = new ArrayList<>();
        // If one check throws, the exception is passed on to the caller, and deviceItems keeps
        // its previous values.
        items.add(new DeviceItem(1, getString(R.string.vpn_title), getString(R.string.vpn_desc), R.drawable.ic_vpn, checks.hasVpnRisk()));
        items.add(new DeviceItem(2, getString(R.string.wifi_title), getString(R.string.wifi_desc), R.drawable.ic_wifi, checks.hasWifiRisk()));
        items.add(new DeviceItem(3, getString(R.string.roaming_title), getString(R.string.roaming_desc), R.drawable.ic_roaming, checks.hasRoamingRisk()));
        // The Wi-Fi scan tile runs no check and is always reported as not at risk.
        items.add(new DeviceItem(4, getString(R.string.wifi_scan_title), getString(R.string.wifi_scan_desc), R.drawable.ic_wifi_scan, false));
        items.add(new DeviceItem(5, getString(R.string.developer_title), getString(R.string.developer_desc), R.drawable.ic_developer, checks.hasDeveloperRisk()));
        items.add(new DeviceItem(6, getString(R.string.privacy_title), getString(R.string.privacy_desc), R.drawable.ic_privacy, checks.hasPrivacyRisk()));
        return items;
    }

    public final void loadAppCounts() {
        if (executor == null || executor.isShutdown() || destroyed) return;
        // Set before any task is queued, so a task finishing early can't bring the counter to zero
        // while others are still being submitted.
        pendingCount.set(appItems.size());
        for (AppItem item : appItems) {
            executor.execute(() -> {
                try {
                    // Each category is scanned in its own pool task, and the count is written onto
                    // the captured tile object.
                    List<AppInfo> matches = AppListKt.getAppsForCategory(requireContext(), item.getId());
                    removeOwnApps(matches);
                    int count = matches.size();
                    mainHandler.post(() -> {
                        // The count is applied only while the fragment lives, but the counter is
                        // decremented either way so completion is still reached; indexOf finds the
                        // tile's current position.
                        if (!destroyed && appAdapter != null) {
                            item.setCount(count);
                            item.setLoaded(true);
                            int idx = appItems.indexOf(item);
                            if (idx >= 0) appAdapter.notifyItemChanged(idx);
                        }
                        if (pendingCount.decrementAndGet() == 0) onLoadComplete();
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    mainHandler.post(() -> {
                        // A failed category keeps its old count and loaded state but still counts
                        // toward completion.
                        if (pendingCount.decrementAndGet() == 0) onLoadComplete();
                    });
                }
            });
        }
    }

    /**
     * Removes, in place, apps whose package name contains either of the two substrings, keeping
     * null entries and null names; the list from the scanners must allow removal.
     */
    public final void removeOwnApps(List<AppInfo> list) {
        if (list == null) return;
        // removeIf needs API 24; older versions remove through the iterator using the same test.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            list.removeIf(app -> app != null && app.packageName != null && (app.packageName.contains("pelvedor") || app.packageName.contains("elvalin")));
        } else {
            for (Iterator<AppInfo> it = list.iterator(); it.hasNext(); ) {
                AppInfo app = it.next();
                if (app != null && app.packageName != null && (app.packageName.contains("pelvedor") || app.packageName.contains("elvalin"))) {
                    it.remove();
                }
            }
        }
    }

    public final void onLoadComplete() {
        // Called from both phases; it proceeds only when the device results are in and no app scan
        // is pending, so whichever phase ends last hides the overlay.
        if (destroyed || !loaded || pendingCount.get() != 0) return;
        mainHandler.post(() -> {
            if (!destroyed && binding != null) {
                setLoading(false);
                // Marks the first full load as done, so later view creations skip the overlay.
                showCached = true;
            }
        });
    }

    public final void reloadDeviceItems() {
        if (destroyed) return;
        // Clearing loaded keeps onLoadComplete from firing before the new device results are
        // posted.
        loaded = false;
        loadDeviceItemsAsync();
    }

    public final void refreshAppCounts() {
        // Unlike loadAppCounts it leaves pendingCount alone and never calls onLoadComplete, so it
        // can't clear the overlay by itself.
        if (executor == null || executor.isShutdown() || destroyed) return;
        for (AppItem item : appItems) {
            executor.execute(() -> {
                try {
                    // Prefer cached results, otherwise query again
                    List<AppInfo> matches = CachedAppScanner.getCachedApps(item.getId());
                    // When the cache returns null, the full scan runs instead.
                    if (matches == null) {
                        matches = AppListKt.getAppsForCategory(requireContext(), item.getId());
                    }
                    removeOwnApps(matches);
                    int count = matches.size();
                    mainHandler.post(() -> {
                        // A tile is only updated when its count differs or had not loaded, which
                        // avoids redrawing unchanged tiles.
                        if (!destroyed && appAdapter != null && (item.getCount() != count || !item.isLoaded())) {
                            item.setCount(count);
                            item.setLoaded(true);
                            int idx = appItems.indexOf(item);
                            if (idx >= 0) appAdapter.notifyItemChanged(idx);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    // endregion

    // region Navigation

    public final void openDetail(Object item, String source) {
        if (destroyed) return;
        try {
            Bundle args = new Bundle();
            args.putString("SOURCE", source);

            // Items of any other type carry only SOURCE; app tiles also carry their current count
            // as ITEM_COUNT.
            if (item instanceof DeviceItem) {
                DeviceItem deviceItem = (DeviceItem) item;
                putItemArgs(args, deviceItem.getId(), deviceItem.getIconRes(), deviceItem.getTitle(), deviceItem.getDescription());
            } else if (item instanceof AppItem) {
                AppItem appItem = (AppItem) item;
                putItemArgs(args, appItem.getId(), appItem.getIconRes(), appItem.getTitle(), appItem.getDescription());
                args.putInt("ITEM_COUNT", appItem.getCount());
            }

            // Failures are printed and ignored, leaving the user on this screen.
            navigate(R.id.SECURITY_DETAIL, args, navOptions());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void putItemArgs(Bundle args, int id, int icon, String name, String desc) {
        args.putInt("ITEM_ID", id);
        args.putInt("ITEM_ICON", icon);
        args.putString("ITEM_NAME", name);
        args.putString("ITEM_DESC", desc);
    }

    public final void openWebsite() {
        try {
            String lang = Locale.getDefault().getLanguage();
            // Only the default locale's language selects the page: codes starting with tr get the
            // Turkish page, all others the English one.
            String url = lang.startsWith("tr")
                    ? "https://acmeguard.example/tr/bireysel-urunler/acmeguard-mobile-antivirus-security"
                    : "https://acmeguard.example/en/individual-products/acmeguard-mobile-antivirus-security";
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // endregion

    // region UI Helpers

    public final void setLoading(boolean loading) {
        // Also called from posted callbacks, so it returns once the view's binding is released.
        if (binding == null) return;
        binding.loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        // Content stays visible during loading, dimmed to half opacity behind the overlay.
        binding.contentView.setVisibility(View.VISIBLE);
        binding.contentView.setAlpha(loading ? 0.5f : 1f);
    }

    // endregion
}
