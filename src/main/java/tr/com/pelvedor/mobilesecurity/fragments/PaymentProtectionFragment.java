/*
 * Shows the installed non-system apps chosen for payment protection in a four-column grid. The
 * list is built on a single background thread and published on the UI thread. onViewCreated reads
 * the stored settings, loads a bundled JSON list of banking package names, wires the buttons and
 * starts loadAppsAsync. On a first run with nothing selected, loadApps preselects the installed
 * banking apps and saves them. While a load runs, the loading flag blocks navigation to app
 * selection, and viewDestroyed plus the binding null check keep a late result from touching a
 * destroyed view.
 */
package tr.com.pelvedor.mobilesecurity.fragments;

import tr.com.pelvedor.mobilesecurity.R;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tr.com.pelvedor.mobilesecurity.helpers.ElvaLinSettings;

import unnamed.PaymentAppItem;
import unnamed.AppListAdapter;
import unnamed.BaseFragment;
import unnamed.PaymentProtectionBinding;

public class PaymentProtectionFragment extends BaseFragment {
    public PaymentProtectionBinding layoutBinding;
    public AppListAdapter adapter;
    public ElvaLinSettings settings;
    /**
     * Mirrors settings.isIgnoredRootDetection() and decides whether the menu item with id 1000 is
     * added.
     */
    public boolean showClearAllItem;
    /**
     * An ordered copy of settings.getIgnoredNetworkSsids(), so the entry at index i is tied to
     * menu item id 2000 + i.
     */
    public List excludedPackages;
    /**
     * Package names read from the raw JSON resource; it is empty or partial when reading or
     * parsing fails, which leaves less to preselect.
     */
    public Set bankingApps;
    /**
     * Single-thread executor, so loads run one at a time in submission order; it is recreated on
     * demand and shut down in onDestroy.
     */
    public ExecutorService executor;
    /**
     * Set on the UI thread before a load is submitted and cleared in the posted UI callback;
     * volatile because the button lambdas and the worker share it.
     */
    public volatile boolean loading = false;
    /**
     * Written on the UI thread and read by the worker thread to drop a result whose view is gone.
     */
    public volatile boolean viewDestroyed = false;

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Clearing first stops items from piling up each time invalidateOptionsMenu rebuilds the
        // menu.
        menu.clear();
        if (showClearAllItem) menu.add(0, 1000, 0, getString(R.string.menuClearAll)) .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        if (excludedPackages != null && !excludedPackages.isEmpty()) {
            // For example, excludedPackages ["a", "b"] yields items 2000 and 2001.
            for (int i = 0; i < excludedPackages.size(); i++) {
                String pkg = (String) excludedPackages.get(i);
                menu.add(0, 2000 + i, 0, getString(R.string.menuRemoveExcluded, pkg)) .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }
        }
        layoutBinding.toolbar.setOverflowIcon(ContextCompat.getDrawable(requireContext(), R.drawable.icOverflow));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            navigateUp(); return true;
        } else if (itemId == 1000) {
            // Resets the stored flag and hides the item; invalidateOptionsMenu then rebuilds the
            // menu through onCreateOptionsMenu.
            settings.resetIgnoreRootDetection(); showClearAllItem = false; requireActivity().invalidateOptionsMenu(); return true;
        } else if (itemId >= 2000) {
            // ids from 2000 on map to entries of excludedPackages
            int index = itemId - 2000;
            // Bounds check so an id that no longer matches the list is ignored; after a removal
            // the later entries shift down and the rebuild renumbers them.
            if (index >= 0 && index < excludedPackages.size()) {
                String packageName = (String) excludedPackages.get(index);
                settings.removeIgnoredNetworkSsid(packageName); excludedPackages.remove(index); requireActivity().invalidateOptionsMenu();
            } return true;
        } else return super.onOptionsItemSelected(item);
    }

    @Nullable @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        layoutBinding = PaymentProtectionBinding.inflate(inflater, container, false);
        return layoutBinding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewDestroyed = false;
        // A new executor is made when there is none or it was shut down, so a recreated view can
        // still load.
        if (executor == null || executor.isShutdown() || executor.isTerminated()) executor = Executors.newSingleThreadExecutor();
        setHasOptionsMenu(true); initToolbar();
        // Must run before loadAppsAsync, because isBankingApp reads bankingApps on the worker
        // thread.
        bankingApps = loadBankingApps();
        layoutBinding.appsRecycler.setLayoutManager(new GridLayoutManager(requireContext(), 4));
        // settings must be assigned before loadAppsAsync, since loadApps reads it.
        settings = ElvaLinSettings.getInstance();
        showClearAllItem = settings.isIgnoredRootDetection();
        excludedPackages = new ArrayList(settings.getIgnoredNetworkSsids());
        layoutBinding.addAppsButton.setOnClickListener(v -> {
            // Taps are ignored while a load runs.
            if (loading) return; navigate(R.id.actionSelectPaymentApps);
        });
        layoutBinding.emptyStateView.setOnClickListener(v -> {
            if (loading) return; navigate(R.id.actionSelectPaymentApps);
        });
        layoutBinding.learnMoreButton.setOnClickListener(v -> openProductPage()); loadAppsAsync();
    }

    @Override
    public void onDestroyView() {
        // The flag is set before the binding is cleared, so a worker that finishes now sees it and
        // drops its result.
        viewDestroyed = true; layoutBinding = null; super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (executor != null) {
            // shutdownNow discards queued loads; a load already running has its result dropped by
            // viewDestroyed, which onDestroyView set earlier.
            executor.shutdownNow();
            executor = null;
        }
        super.onDestroy();
    }

    private void initToolbar() {
        setupToolbar(layoutBinding.toolbar, R.drawable.icBack);
    }

    public final Set loadBankingApps() {
        Set bank_apps = new HashSet();
        try {
            // Reads the whole resource into one string and expects an object whose "banking_apps"
            // array holds package name strings.
            InputStream is = getResources().openRawResource(R.raw.bankingApps);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder jsonBuilder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                jsonBuilder.append(line);
            }
            reader.close();
            JSONObject jsonObject = new JSONObject(jsonBuilder.toString());
            JSONArray bankingAppsArray = jsonObject.getJSONArray("banking_apps");
            for (int i = 0; i < bankingAppsArray.length(); i++) {
                bank_apps.add(bankingAppsArray.getString(i)); }
        } catch (IOException | JSONException e) {
            // On failure the error is only logged and the names added so far are returned.
            Log.e("PaymentProtection", "Error loading banking apps from JSON: " + e.getMessage());
        } return bank_apps;
    }

    public final void openProductPage() {
        String language = Locale.getDefault().getLanguage();
        // Any default language code starting with "tr" picks the Turkish page; every other
        // language gets the English one.
        String uri = language.startsWith("tr") ?
                "https://vendor.example/tr/mobile-antivirus" :
                "https://vendor.example/en/mobile-antivirus";
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    public final void loadAppsAsync() {
        if (executor == null || executor.isShutdown() || executor.isTerminated()) executor = Executors.newSingleThreadExecutor();
        // Runs on the calling thread before the task is queued, so the dimmed state shows at once.
        loading = true; setLoadingState(true);
        executor.execute(() -> {
            List list = loadApps();
            // Drops the result if the view was destroyed or the fragment detached while loading.
            if (viewDestroyed || !isAdded()) return;
            runOnUi(() -> {
                // Checked again on the UI thread, because the view can be destroyed between
                // posting and running.
                if (layoutBinding == null) return;
                // An empty list shows the empty-state view, which also opens app selection when
                // tapped.
                if (list.isEmpty()) {
                    layoutBinding.appsRecycler.setVisibility(View.GONE);
                    layoutBinding.emptyStateView.setVisibility(View.VISIBLE);
                } else {
                    layoutBinding.appsRecycler.setVisibility(View.VISIBLE);
                    layoutBinding.emptyStateView.setVisibility(View.GONE);
                    adapter = new AppListAdapter(requireContext(), list, "PaymentProtection", null);
                    layoutBinding.appsRecycler.setAdapter(adapter);
                } loading = false; setLoadingState(false);
            });
        });
    }

    /**
     * The content stays visible but drops to half opacity, and both navigation targets are
     * disabled as well as guarded by loading.
     */
    private void setLoadingState(boolean active) {
        layoutBinding.progressBar.setVisibility(active ? View.VISIBLE : View.GONE);
        layoutBinding.contentLayout.setVisibility(View.VISIBLE);
        layoutBinding.contentLayout.setAlpha(active ? 0.5f : 1.0f);
        layoutBinding.addAppsButton.setEnabled(!active);
        layoutBinding.emptyStateView.setEnabled(!active);
    }

    public final List loadApps() {
        List<PaymentAppItem> appsList = new ArrayList<>();
        PackageManager packageManager = requireContext().getPackageManager();
        Set selectedApps = settings.getSelectedApps();
        // on first run with nothing selected, known banking apps are preselected
        boolean isFirstRun = settings.isPaymentFirstRun() && selectedApps.isEmpty();
        List<ApplicationInfo> installedApps = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        // Starts as a copy of the selection so preselected banking apps are added to it.
        Set updatedApps = new HashSet<>(selectedApps);
        for (ApplicationInfo appInfo : installedApps) {
            boolean isSystemApp = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            // System apps are skipped even if they are in the selected set.
            if (isSystemApp) continue;
            String packageName = appInfo.packageName;
            if (selectedApps.contains(packageName)) addAppInfo(appsList, packageManager, appInfo, packageName, true);
            else if (isFirstRun && isBankingApp(packageName)) {
                updatedApps.add(packageName);
                addAppInfo(appsList, packageManager, appInfo, packageName, true);
            }
        }
        // Saved, and the flag cleared, only when at least one banking app was found. For example,
        // with banking apps X and Y installed, {X, Y} is stored and first run ends; with none
        // found, preselection is tried again on the next load.
        if (isFirstRun && !updatedApps.isEmpty()) {
            settings.setSelectedApps(updatedApps);
            settings.setPaymentFirstRun(false);
        }
        // List.sort needs API 24; older devices use Collections.sort. Both order labels by
        // case-sensitive String comparison, so "Zeta" sorts before "alpha".
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            appsList.sort(Comparator.comparing(PaymentAppItem::getLabel));
        } else {
            Collections.sort(appsList, (app1, app2) -> app1.getLabel().compareTo(app2.getLabel()));
        }
        return appsList;
    }

    public final void addAppInfo(List appsList, PackageManager packageManager, ApplicationInfo appInfo, String packageName, boolean isSelected) {
        String appName = packageManager.getApplicationLabel(appInfo).toString();
        Drawable appIcon = packageManager.getApplicationIcon(appInfo);
        // Each item is marked as selected, because only selected or preselected apps reach here.
        appsList.add(new PaymentAppItem(appName, appIcon, packageName, isSelected));
    }

    public final boolean isBankingApp(String packageName) {
        // Exact, case-sensitive match against the names loaded from JSON.
        return bankingApps.contains(packageName);
    }
}
