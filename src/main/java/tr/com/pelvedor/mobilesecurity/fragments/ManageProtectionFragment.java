/*
 * Loads the installed non-system apps on a single-thread executor and splits them by whether their
 * package is in the saved selection. Selected apps go into unprotectedApps and the rest into
 * protectedApps, and both lists are shown in four-column grids next to a search grid. Toggling an
 * item through handle moves it between the two lists. Save writes back the set of every selected
 * package from both adapters and then navigates back. A finance check button enqueues a unique
 * FinanceCheckWorker job, and a LiveData observer on that job name drives the button state and
 * leaves the screen on success. The viewDestroyed and loading flags, together with a binding null
 * check, keep background results and early taps away from a torn-down or half-loaded view.
 */
package tr.com.pelvedor.mobilesecurity.fragments;

import tr.com.pelvedor.mobilesecurity.R;

import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tr.com.pelvedor.mobilesecurity.helpers.ElvaLinSettings;
import tr.com.pelvedor.mobilesecurity.services.FinanceCheckWorker;

import app.core.NetworkUtil;

import unnamed.PaymentAppItem;
import unnamed.AppListAdapter;
import unnamed.BaseFragment;
import unnamed.PaymentAppToggleListener;
import unnamed.ManageProtectionBinding;

/**
 * Lets the user pick apps into two grids and saves the picked package names to ElvaLinSettings.
 */
public class ManageProtectionFragment extends BaseFragment implements PaymentAppToggleListener {

    public ManageProtectionBinding binding;

    /**
     * Each adapter wraps one of the lists below directly. The lists are changed in place and then
     * the matching adapter is notified.
     */
    public AppListAdapter protectedAdapter;
    public AppListAdapter unprotectedAdapter;
    public AppListAdapter searchAdapter;

    /**
     * Holds the same PaymentAppItem objects as the two other lists, never copies of them.
     */
    public List<PaymentAppItem> searchResults;
    public List<PaymentAppItem> protectedApps;
    public List<PaymentAppItem> unprotectedApps;

    /**
     * Created in onViewCreated or refreshApps whenever it is null or shut down. It survives view
     * recreation and is shut down only in onDestroy.
     */
    public ExecutorService executor;
    public OnBackPressedCallback backCallback;
    public ElvaLinSettings settings;
    /**
     * These are volatile because viewDestroyed is written on the main thread and read by the
     * executor thread in refreshApps.
     */
    public volatile boolean viewDestroyed = false, loading = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ManageProtectionBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewDestroyed = false;
        // An executor left from an earlier view of the same fragment is reused. onDestroy nulls it
        // out, and then a new one is built here.
        if (executor == null || executor.isShutdown() || executor.isTerminated()) {
            executor = Executors.newSingleThreadExecutor();
        }

        setHasOptionsMenu(true);
        setupToolbar();
        setupBackCallback();
        setupLayoutManagers();

        settings = ElvaLinSettings.getInstance();
        // The lists are rebuilt before setupAdapters because each adapter captures its list
        // reference. refreshApps runs last because it fills the lists these adapters already wrap.
        unprotectedApps = new ArrayList<>();
        protectedApps = new ArrayList<>();
        searchResults = new ArrayList<>();

        setupAdapters();
        setupSaveButton();
        setupConfirmButton();
        observeFinanceCheck();

        refreshApps();
    }

    @Override
    public void onDestroyView() {
        // viewDestroyed is set before the binding is cleared, so a background load finishing now
        // sees the flag and skips the UI update.
        viewDestroyed = true;
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (executor != null) {
            // shutdownNow interrupts a load that is still running, instead of letting it finish
            // for a fragment that is going away.
            executor.shutdownNow();
            executor = null;
        }
        super.onDestroy();
    }

    private void setupToolbar() {
        setupToolbar(binding.toolbar, R.drawable.ic_back);
        binding.toolbar.setNavigationOnClickListener(view -> navigateBack());
    }

    public final void setupAdapters() {
        unprotectedAdapter = new AppListAdapter(requireContext(), unprotectedApps, "ManageProtection", this);
        protectedAdapter = new AppListAdapter(requireContext(), protectedApps, "ManageProtection", this);
        searchAdapter = new AppListAdapter(requireContext(), searchResults, "ManageProtection", this);

        binding.unprotectedRecyclerView.setAdapter(unprotectedAdapter);
        binding.protectedRecyclerView.setAdapter(protectedAdapter);
        binding.searchRecyclerView.setAdapter(searchAdapter);
    }

    public final void setupLayoutManagers() {
        binding.unprotectedRecyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 4));
        binding.protectedRecyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 4));
        binding.searchRecyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 4));
    }

    public final void setupSaveButton() {
        binding.saveButton.setOnClickListener(view -> {
            // Ignore taps while the app list is still loading
            if (loading) {
                return;
            }
            // While the first load runs, the lists are still empty. The loading check above keeps
            // a save from writing an empty selection.
            saveProtectionSettings();
        });
    }

    public final void setupConfirmButton() {
        binding.financeCheckButton.setOnClickListener(view -> {
            if (!NetworkUtil.isConnected()) {
                Toast.makeText(requireContext(), getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
                return;
            }
            showConfirmDialog();
        });
    }

    public final void setupBackCallback() {
        backCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                navigateBack();
            }
        };
        // Tying the callback to the view lifecycle owner removes it when the view is destroyed, so
        // a recreated view does not stack a second callback.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backCallback);
    }

    public final void showConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(getString(R.string.finance_check_title));

        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // These padding values are raw pixels, not dp, so the spacing differs between screen
        // densities.
        layout.setPadding(50, 20, 50, 20);

        TextView message = new TextView(requireContext());
        message.setText(getString(R.string.finance_check_message));
        message.setPadding(0, 0, 0, 20);
        layout.addView(message);

        builder.setView(layout);
        builder.setPositiveButton(getString(R.string.confirm), (dialogInterface, which) -> {
            dialogInterface.dismiss();
            scheduleFinanceCheck();
        });

        builder.setNegativeButton(getString(R.string.cancel), (dialogInterface, which) -> dialogInterface.dismiss());
        builder.show();
    }

    public final void scheduleFinanceCheck() {
        // The CONNECTED constraint makes the worker wait for a network even if the connection
        // drops after the check in setupConfirmButton.
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(FinanceCheckWorker.class).setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()).build();
        // REPLACE cancels any pending or running job with this name. The same name is what
        // observeFinanceCheck watches.
        WorkManager.getInstance(requireContext()).enqueueUniqueWork("FinanceCheckWorker", ExistingWorkPolicy.REPLACE, workRequest);
        Toast.makeText(requireContext(), getString(R.string.finance_check_started), Toast.LENGTH_SHORT).show();
        // The button is disabled at once. The observer then takes over and re-tints it with
        // button_running while the work is not finished.
        binding.financeCheckProgress.setVisibility(View.VISIBLE);
        binding.financeCheckButton.setEnabled(false);
        ViewCompat.setBackgroundTintList(binding.financeCheckButton, ContextCompat.getColorStateList(requireContext(), R.color.button_disabled));
    }

    public final void observeFinanceCheck() {
        // The observer is bound to the view lifecycle, so it stops with the view. It reads only
        // the first WorkInfo stored under the unique name.
        WorkManager.getInstance(requireContext()).getWorkInfosForUniqueWorkLiveData("FinanceCheckWorker").observe(getViewLifecycleOwner(), workInfos -> {
            // The list is null or empty when nothing has been enqueued, or after pruneWork has
            // removed the finished entry.
            if (workInfos == null || workInfos.isEmpty()) return;
            WorkInfo workInfo = workInfos.get(0);
            if (!workInfo.getState().isFinished()) {
                binding.financeCheckProgress.setVisibility(View.VISIBLE);
                binding.financeCheckButton.setEnabled(false);
                ViewCompat.setBackgroundTintList(binding.financeCheckButton, ContextCompat.getColorStateList(requireContext(), R.color.button_running));
            } else {
                binding.financeCheckProgress.setVisibility(View.GONE);
                binding.financeCheckButton.setEnabled(true);
                ViewCompat.setBackgroundTintList(binding.financeCheckButton, null);
                if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                    // Without pruning, the stored SUCCEEDED entry would be delivered again the
                    // next time this view is created, and that would send the user straight back.
                    // Cancelled work falls through both branches and only re-enables the button.
                    WorkManager.getInstance(requireContext()).pruneWork();
                    if (canNavigate()) navigateBack();
                } else if (workInfo.getState() == WorkInfo.State.FAILED) {
                    Toast.makeText(requireContext(), getString(R.string.finance_check_failed), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Any items already in the menu are removed, so only the search item from search_menu is
        // shown.
        menu.clear();
        inflater.inflate(R.menu.search_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.actionSearch);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getString(R.string.search_hint));

        SearchView.SearchAutoComplete editText = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        editText.setTextColor(Color.WHITE);
        editText.setHintTextColor(Color.LTGRAY);
        editText.setHighlightColor(Color.WHITE);
        // From Android Q the cursor drawable can be set through public API. Older versions set the
        // private TextView field by reflection, and a failure there is only printed, which leaves
        // the default cursor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            editText.setTextCursorDrawable(R.drawable.cursor_color);
        } else {
            try {
                Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
                field.setAccessible(true);
                field.set(editText, R.drawable.cursor_color);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                filterApps(query);
                // Submitting filters again and returns false so SearchView's default submit
                // handling still runs. Each text change already filters on its own.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                filterApps(newText);
                return true;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    public final void filterApps(String query) {
        // The results hold the same PaymentAppItem objects as the two lists, so toggles made while
        // searching change them too.
        searchResults.clear();
        // A blank query brings back both grids. The search results were cleared above, so the
        // hidden search grid is left empty.
        if (query == null || query.trim().isEmpty()) {
            binding.appListsContainer.setVisibility(View.VISIBLE);
            binding.searchResultsContainer.setVisibility(View.GONE);
        } else {
            binding.appListsContainer.setVisibility(View.GONE);
            binding.searchResultsContainer.setVisibility(View.VISIBLE);
            // Locale.ROOT keeps case folding independent of the device language. For example, "I"
            // lowers to "i" even under a Turkish locale. A query "ban" matches "Bank Go". Matches
            // from unprotectedApps come first, then those from protectedApps, each list in its own
            // order.
            String lowerQuery = query.toLowerCase(Locale.ROOT);
            for (PaymentAppItem app : unprotectedApps) {
                if (app.getName() != null && app.getName().toLowerCase(Locale.ROOT).contains(lowerQuery)) {
                    searchResults.add(app);
                }
            }
            for (PaymentAppItem app : protectedApps) {
                if (app.getName() != null && app.getName().toLowerCase(Locale.ROOT).contains(lowerQuery)) {
                    searchResults.add(app);
                }
            }

            if (searchResults.isEmpty()) {
                binding.searchEmptyView.setVisibility(View.VISIBLE);
                binding.searchRecyclerView.setVisibility(View.GONE);
            } else {
                binding.searchEmptyView.setVisibility(View.GONE);
                binding.searchRecyclerView.setVisibility(View.VISIBLE);
            }
        }
        searchAdapter.notifyDataSetChanged();
    }

    public final void refreshApps() {
        if (executor == null || executor.isShutdown() || executor.isTerminated()) {
            executor = Executors.newSingleThreadExecutor();
        }

        loading = true;
        // Both the flag and the dimmed UI are set before the work is submitted, so save taps are
        // ignored from this moment on.
        setLoading(true);
        executor.execute(() -> {
            List<PaymentAppItem>[] apps = loadInstalledApps();
            // The load can outlive the view. Results for a destroyed view or a detached fragment
            // are dropped here.
            if (viewDestroyed || !isAdded()) return;
            runOnUi(() -> {
                // The binding is checked again on the UI thread because the view can be destroyed
                // between posting and running this block.
                if (binding == null) return;
                unprotectedApps.clear();
                protectedApps.clear();
                // Search results are cleared because they may point to items from the previous
                // load that are no longer in either list.
                searchResults.clear();
                unprotectedApps.addAll(apps[0]);
                protectedApps.addAll(apps[1]);
                unprotectedAdapter.notifyDataSetChanged();
                protectedAdapter.notifyDataSetChanged();
                searchAdapter.notifyDataSetChanged();
                updateUnprotectedVisibility();
                updateProtectedVisibility();
                loading = false;
                setLoading(false);
            });
        });
    }

    /**
     * Returns the selected apps at index 0 and the unselected ones at index 1, each sorted by
     * name. The app's own package is skipped, and so is any app with FLAG_SYSTEM set.
     */
    public final List<PaymentAppItem>[] loadInstalledApps() {
        List<PaymentAppItem> unprotected = new ArrayList<>();
        List<PaymentAppItem> protectedList = new ArrayList<>();
        PackageManager packageManager = requireContext().getPackageManager();
        List<ApplicationInfo> installedApps = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        Set<String> selectedApps = settings.getSelectedApps();

        for (ApplicationInfo info : installedApps) {
            // The try sits inside the loop, so one app that fails to load is skipped without
            // losing the rest.
            try {
                String packageName = info.packageName;
                if (packageName == null || packageName.equals(requireContext().getPackageName()) || (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    continue;
                }

                // Packages containing "elvalin" or "pelvedor" are dropped only when they are
                // unselected. A selected "com.x.elvalin.tool" still lands at index 0.
                boolean isElvalin = packageName.contains("elvalin") || packageName.contains("pelvedor");
                boolean isSelected = selectedApps.contains(packageName);

                PaymentAppItem appInfo3 = new PaymentAppItem(loadAppLabel(packageManager, info), loadAppIcon(packageManager, info), packageName, isSelected);

                if (isSelected) {
                    unprotected.add(appInfo3);
                } else if (!isElvalin) {
                    protectedList.add(appInfo3);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The sort is case-insensitive, and a null name sorts as "". For example, "apple" comes
        // before "Bank".
        Comparator<PaymentAppItem> comparator = new Comparator<PaymentAppItem>() {
            @Override
            public int compare(PaymentAppItem a, PaymentAppItem b) {
                String na = a.getName() != null ? a.getName() : "";
                String nb = b.getName() != null ? b.getName() : "";
                return na.compareToIgnoreCase(nb);
            }
        };
        Collections.sort(unprotected, comparator);
        Collections.sort(protectedList, comparator);
        return new List[]{unprotected, protectedList};
    }

    /**
     * If the icon cannot be loaded for any reason, the system's default activity icon is used
     * instead.
     */
    public final Drawable loadAppIcon(PackageManager packageManager, ApplicationInfo info) {
        try {
            return packageManager.getApplicationIcon(info);
        } catch (Throwable ignored) {
            return packageManager.getDefaultActivityIcon();
        }
    }

    public final String loadAppLabel(PackageManager packageManager, ApplicationInfo info) {
        try {
            CharSequence label = packageManager.getApplicationLabel(info);
            // A null or blank label falls back to the package name. For example, a label of "  "
            // trims to "", so the result is info.packageName.
            String name = label != null ? label.toString().trim() : null;
            return (name == null || name.isEmpty()) ? info.packageName : name;
        } catch (Throwable ignored) {
            return info.packageName;
        }
    }

    public final void saveProtectionSettings() {
        // The set is the union of the selected items in both adapters, and the HashSet drops
        // duplicates. It replaces the stored selection as a whole, so a package that is deselected
        // here is removed.
        Set<String> selectedApps = new HashSet<>();
        collectPackageNames(selectedApps, unprotectedAdapter.getItems());
        collectPackageNames(selectedApps, protectedAdapter.getItems());
        settings.setSelectedApps(selectedApps);
        navigateBack();
    }

    public final void collectPackageNames(Set<String> packageNames, List<PaymentAppItem> appList) {
        for (PaymentAppItem appInfo3 : appList) {
            if (appInfo3.isSelected()) {
                packageNames.add(appInfo3.getPackageName());
            }
        }
    }

    public final void moveToProtected(List<PaymentAppItem> apps) {
        // removeAll matches items through PaymentAppItem's equality. Both lists are re-sorted
        // because the moved items were appended at the end.
        unprotectedApps.removeAll(apps);
        protectedApps.addAll(apps);

        Comparator<PaymentAppItem> nameComparator = new Comparator<PaymentAppItem>() {
            @Override
            public int compare(PaymentAppItem a, PaymentAppItem b) {
                return a.getName().compareToIgnoreCase(b.getName());
            }
        };

        Collections.sort(protectedApps, nameComparator);
        Collections.sort(unprotectedApps, nameComparator);

        unprotectedAdapter.notifyDataSetChanged();
        protectedAdapter.notifyDataSetChanged();
        updateUnprotectedVisibility();
        updateProtectedVisibility();
    }

    public final void moveToUnprotected(List<PaymentAppItem> apps) {
        protectedApps.removeAll(apps);
        unprotectedApps.addAll(apps);

        unprotectedAdapter.notifyDataSetChanged();
        protectedAdapter.notifyDataSetChanged();
        // Unlike moveToProtected, this does not sort, so moved items stay at the end. The scroll
        // is posted so it runs after the adapter has laid out the new last position.
        binding.unprotectedRecyclerView.post(() -> binding.unprotectedRecyclerView.smoothScrollToPosition(unprotectedAdapter.getItemCount() - 1));
        updateUnprotectedVisibility();
        updateProtectedVisibility();
    }

    /**
     * When protectedApps is empty, its grid is hidden behind an empty view.
     */
    public final void updateProtectedVisibility() {
        if (protectedApps.isEmpty()) {
            binding.protectedEmptyView.setVisibility(View.VISIBLE);
            binding.protectedRecyclerView.setVisibility(View.GONE);
        } else {
            binding.protectedEmptyView.setVisibility(View.GONE);
            binding.protectedRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    public final void updateUnprotectedVisibility() {
        // Only a text is toggled here. The unprotected grid itself stays visible even when it is
        // empty.
        if (unprotectedApps.isEmpty()) {
            binding.unprotectedEmptyText.setVisibility(View.VISIBLE);
            binding.unprotectedEmptyText.setText(getString(R.string.no_unprotected_apps));
        } else {
            binding.unprotectedEmptyText.setVisibility(View.GONE);
        }
    }

    public final void updateItemState(List<PaymentAppItem> items, PaymentAppItem toggledApp) {
        for (PaymentAppItem item : items) {
            // Matching is by package name, and only the first match takes over the toggled item's
            // selected flag.
            if (item.getPackageName().equals(toggledApp.getPackageName())) {
                item.setSelected(toggledApp.isSelected());
                break;
            }
        }
    }

    public final void setLoading(boolean value) {
        // During a load the content stays visible but dimmed to half opacity. Save is disabled on
        // top of the loading flag check.
        binding.loadingProgress.setVisibility(value ? View.VISIBLE : View.GONE);
        binding.contentContainer.setVisibility(View.VISIBLE);
        binding.contentContainer.setAlpha(value ? 0.5f : 1f);
        binding.saveButton.setEnabled(!value);
    }

    public final void navigateBack() {
        navigate(R.id.manageProtectionFragment, false, R.id.protectionFragment, popUpToOptions(R.id.manageProtectionFragment, true));
    }

    @Override
    public void handle(PaymentAppItem appInfo3) {
        // The item's selected flag is read as it is now. A selected item found in protectedApps
        // moves to unprotectedApps, and an unselected item found in unprotectedApps moves the
        // other way. Any other item just has its state refreshed.
        if (appInfo3.isSelected() && protectedApps.contains(appInfo3)) {
            moveToUnprotected(Collections.singletonList(appInfo3));
        } else if (!appInfo3.isSelected() && unprotectedApps.contains(appInfo3)) {
            moveToProtected(Collections.singletonList(appInfo3));
        }
        refreshItem(appInfo3);
    }

    public final void refreshItem(PaymentAppItem selectedApp) {
        // Both lists are synced by package name in case one holds a separate object for the same
        // package. Then both grids and their empty states are redrawn.
        updateItemState(unprotectedApps, selectedApp);
        updateItemState(protectedApps, selectedApp);
        unprotectedAdapter.notifyDataSetChanged();
        protectedAdapter.notifyDataSetChanged();
        updateUnprotectedVisibility();
        updateProtectedVisibility();
    }
}
