/*
 * Shows either a sorted, searchable grid of installed apps for one cached category or the result
 * of one device check, chosen by the SOURCE argument read in onViewCreated. AppListController
 * splits the cached list into user and system apps and feeds the adapter. It also keeps the list,
 * the cache and the empty view in step when a package is removed. StatusController fills the
 * shared status card per ITEM_ID, and for item 4 it asks for location permission before a Wi-Fi
 * scan whose results are posted back to the main thread. Uninstall and app-settings screens are
 * opened through launchers that record the pending package, and their results trigger delayed
 * checks of whether it is still installed.
 */
package tr.com.pelvedor.mobilesecurity.fragments;

import tr.com.pelvedor.mobilesecurity.R;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import unnamed.AppInfo;
import unnamed.AppListBinding;
import com.getkeepsafe.taptargetview.TapTarget;
import unnamed.Tutorial;
import unnamed.CachedAppScanner;
import unnamed.AppClickListener;
import unnamed.SecurityChecks;
import unnamed.ScanResultAdapter;
import unnamed.AuditAppListAdapter;
import unnamed.BaseFragment;
import unnamed.AppScanner;

/**
 * Kategoriye göre uygulama listesini ya da cihaz kontrol sonuçlarını gösteren ekran.
 *
 * Sorumluluklar:
 *  - Uygulama verilerini kategoriye göre filtreleyerek listelemek
 *  - Arama çubuğunu yönetmek (searchView)
 *  - Kaldırma ve uygulama ayarları ekranlarından dönüşte listeyi güncellemek
 */
public class AppListFragment extends BaseFragment {

    /** ViewBinding instance */
    public AppListBinding binding;
    /**
     * Location-permission dialog, kept so showPermissionDialog, onResume and the permission result
     * can tell whether it is already on screen and dismiss it.
     */
    public AlertDialog permissionDialog;

    /**
     * Both controllers are inner classes built in onViewCreated, since their constructors call
     * requireContext; they share binding and the fields below with the fragment.
     */
    public StatusController statusController;
    public AppListController listController;
    /**
     * Guide currently on screen, or null; onPause dismisses it and the guide's own callback clears
     * it.
     */
    public Tutorial tutorial;

    /**
     * Launchers are created in the constructor because registerForActivityResult must be called
     * before the fragment is started.
     */
    public final ActivityResultLauncher<Intent> uninstallLauncher;
    public final ActivityResultLauncher<Intent> settingsLauncher;
    /**
     * Package handed to the system uninstall screen, read by the delayed checks that follow the
     * uninstall result.
     */
    public String pendingUninstallPackage;
    /**
     * source selects the screen mode (DEVICE_MONITORING or APP_MONITORING); pendingSettingsPackage
     * is set by openAppSettings and cleared after its return check.
     */
    public String source, pendingSettingsPackage = null;
    /**
     * itemId and itemCount come from ITEM_ID and ITEM_COUNT and default to -1. cardHeight stays -1
     * until resizeCardsToList records the first card's original layout height, and resizeCards
     * does nothing while it is -1.
     */
    public int itemId, cardHeight = -1, itemCount;



    /**
     * Registers the two result launchers. Neither callback reads the result code, so a cancelled
     * uninstall or settings visit is checked the same way as a completed one.
     */
    public AppListFragment() {
        // Required empty public constructor
        uninstallLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Her durumda (İPTAL OLSA BİLE) 1 saniye sonra doğrula
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        // The follow-up check starts at the one-second mark whenever a package is
                        // pending. verifyUninstall then rechecks after another 500 ms
                        // before it shows the toast and removes the row.
                        if (pendingUninstallPackage != null) {
                            verifyUninstall(5); // 5 kez daha kontrol et
                        }
                    }, 1000);
                }
        );
         // 2. Ayarlar Launcher'ı
        settingsLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Ayarlardan dönünce, paket hala var mı diye kontrol et
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        // Half a second after returning from settings, the row is removed only if
                        // the package is gone; the pending name is cleared in both cases so a
                        // later return does not recheck it.
                        if (pendingSettingsPackage != null) {
                            // Paket silinmiş mi?
                            if (!isPackageInstalled(pendingSettingsPackage)) {
                                listController.removePackage(pendingSettingsPackage);
                            }
                            pendingSettingsPackage = null;
                        }
                    }, 500);
                }
        );



    }
    /**
     * Installs the layout toolbar as the support action bar with the title hidden and a custom
     * back arrow; its navigation click and the home item in onOptionsItemSelected both end in
     * finishWithResult.
     */
    private void setupToolbar(){
        AppCompatActivity activity = (AppCompatActivity) requireActivity();

        activity.setSupportActionBar(binding.toolbar);

        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
        }

        // Handle the navigation (back) button click
        binding.toolbar.setNavigationOnClickListener(view -> {
            finishWithResult();
        });
    }

    // Uygulamanın gerçekten silindiğinden emin olmak için tekrar etmeli bir kontrol
    public final void verifyUninstall(int tryLeft) {
        // Each call waits 500 ms, then either reports and removes the package once the package
        // manager no longer finds it, or schedules itself again with one fewer try. Started with
        // 5, the checks fall at 1.5, 2.0, 2.5, 3.0, 3.5 and 4.0 seconds after the result, six in
        // all. If the package is still present at the last one, the checks stop without any
        // message.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (pendingUninstallPackage != null && !isPackageInstalled(pendingUninstallPackage)) {
                // Silinmiş — listeyi güncelle ve bilgi ver
                Toast.makeText(requireContext(), getString(R.string.app_uninstalled), Toast.LENGTH_SHORT).show();
                listController.removePackage(pendingUninstallPackage);
            } else if (tryLeft > 0) {
                // Hâlâ yüklü görünüyorsa biraz daha dene
                verifyUninstall(tryLeft - 1);
            }
        }, 500); // her denemede 500ms bekle
    }
    public final void finishWithResult() {
        // 1. Sonuç paketini hazırla
        Bundle result = new Bundle();
        // The flag is true on every exit, whatever happened on this screen, so the parent always
        // receives the same result under the app_list_result key.
        result.putBoolean("cache_updated", true);

        // 2. Ana ekrana sonucu gönder
        getParentFragmentManager().setFragmentResult("app_list_result", result);

        // 3. Fragment'ı kapat
        navigateBack();
    }
    /**
     * Returns true when getPackageInfo finds the package and false on NameNotFoundException; any
     * other runtime exception is treated as still installed, so callers keep the row.
     */
    private boolean isPackageInstalled(String pkg) {
        try {
            PackageManager pm = requireContext().getPackageManager();
            pm.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        } catch (RuntimeException e) {

            return true;
        }
    }

    /**
     * Shows the one-time uninstall guide pointing at the first grid cell; the 400 ms delay lets
     * the grid lay out before getChildAt(0) is read.
     */
    public final void showUninstallGuide() {
        SharedPreferences prefs = requireContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        boolean shown = prefs.getBoolean("uninstall_guide_shown", false);

        if (!shown) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                // The delayed runnable may fire after the view is destroyed or the fragment
                // paused, so it does nothing then.
                if (binding == null || !isResumed()) return;

                // Listenin ilk elemanından emin ol
                if (binding.appRecyclerView != null && binding.appRecyclerView.getChildAt(0) != null) {
                    // With an empty grid there is no first child, so nothing is shown and the flag
                    // stays false; the guide is then tried again on the next visit.
                    View anchorView = binding.appRecyclerView.getChildAt(0);

                    TapTarget step = TapTarget.forView(
                            anchorView, // Yuvarlak spot ilk elemanın üzerinde olacak
                            getString(R.string.uninstall_guide_title),
                            getString(R.string.uninstall_guide_description)
                    ).outerCircleColor(R.color.tutorial_background).outerCircleAlpha(0.96f).targetCircleColor(R.color.tutorial_text).titleTextSize(20).titleTextColor(R.color.tutorial_text).descriptionTextSize(16).descriptionTextColor(R.color.tutorial_text).textColor(R.color.tutorial_text).drawShadow(true).cancelable(true);

                    // The flag is saved only from the callback passed to Tutorial.showFor, so the
                    // guide counts as shown only once that callback runs.
                    tutorial = Tutorial.showFor(requireActivity(), step, () -> {
                        prefs.edit().putBoolean("uninstall_guide_shown", true).apply();
                        tutorial = null;
                    });
                }
            }, 400);
        }
    }
    // -----------------------------
    // AppListController - listeyi yönetir (açma, filtreleme, adapter ayarları)
    public class AppListController {
        /**
         * Replaced by each setupAdapter call; the search and toggle listeners read this field when
         * they fire, so they act on whichever adapter is current.
         */
        public AuditAppListAdapter adapter;// adapter referansı
        public final PackageManager packageManager;
        /**
         * Refilled by loadItems from the cache and trimmed by removePackage; the system toggle
         * rebuilds the shown list from these two lists.
         */
        public List<AppInfo> systemApps = new ArrayList<>(); // Sistemdekiler
        public List<AppInfo> userApps = new ArrayList<>();
        /**
         * Category whose cache removePackage updates; set by loadItems and separate from the
         * fragment's own itemId.
         */
        public int itemId = -1;
        public AppListController() {
            this.packageManager = requireContext().getPackageManager();
        }


        /**
         * Shows the empty view instead of the grid when there is no adapter yet or it has no
         * items; called after each change to the adapter's contents.
         */
        public void updateEmptyState() {
            if (adapter == null || adapter.getItemCount() == 0) {
                binding.emptyView.setVisibility(View.VISIBLE);
                binding.appRecyclerView.setVisibility(View.GONE);
            } else {
                binding.emptyView.setVisibility(View.GONE);
                binding.appRecyclerView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Seçilen kategoriye ait uygulamaları yükler, kullanıcı ve sistem uygulamalarına ayırır
         * ve listeyi kurar.
         */
        public void loadItems(int itemId) {
            // Order matters below: setupAdapter must run before updateEmptyState, which reads the
            // new adapter's count. A null cache entry becomes an empty list, so the screen shows
            // the empty view instead of failing.
            this.itemId = itemId;
            // Cache'den listeyi al
            List<AppInfo> allItems = CachedAppScanner.getCachedApps(itemId);
            // 2. Güvenlik Önlemi: Veri null ise boş liste yarat (Kilitlenmeyi önler)
            if (allItems == null) {
                allItems = new ArrayList<>();
            }

            systemApps.clear();
            userApps.clear();

            for (AppInfo app : allItems) {
                // Each cached app is classified by asking the package manager now, so a package
                // uninstalled since the scan lands in userApps.
                if (isSystemApp(app)) {
                    systemApps.add(app);
                } else {
                    userApps.add(app);
                }
            }
            // Ekrana gösterirken kullanıcı uygulamaları ile başla
            List<AppInfo> currentList = new ArrayList<>(userApps);

            // Sıralama (Kullanıcı uygulamalarını alfabetik sırala)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Sorting is by lowercased label, with List.sort from Android N on and an
                // equivalent Collections.sort below it. Example: labels Zoom, apple, Maps are
                // shown as apple, Maps, Zoom.
                currentList.sort(Comparator.comparing(a -> a.label.toLowerCase()));
            } else {
                Collections.sort(currentList, (a1, a2) -> a1.label.toLowerCase().compareTo(a2.label.toLowerCase()));
            }
            // Category IDs 15 and 16 are passed to the adapter as the isApp and isS flags; any
            // other ID passes false for both.
            boolean isApp = (itemId == 15),isS = (itemId == 16);


            // Arama kutusunu hazırla
            setupSearch();
            // Listeyi oluştur
            setupAdapter(currentList, isApp, isS);
            updateEmptyState();
            // Switch'i aktif et
            setupSystemToggle();
        }

        /**
         * Tests the FLAG_SYSTEM bit of the live ApplicationInfo; a package the manager cannot find
         * counts as a user app.
         */
        public final boolean isSystemApp(AppInfo app) {
            try {
                ApplicationInfo info = packageManager.getApplicationInfo(app.packageName, 0);

                // FLAG_SYSTEM: Cihazla gelen uygulamalar
                return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        // Bu metod, listeden bir paketi manuel olarak silmek için kullanılacak
        public void removePackage(String pkg) {
            // 1. Hafıza listesinden (ve Cache'den) sil (Bu kısım ayarlardan dönünce listeyi güncellemek için)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                // Removal has to reach four places: both in-memory lists, the cached list for this
                // itemId and the adapter's current list. That way the row does not return when the
                // toggle or a reload rebuilds the grid. Every entry with a matching package name
                // is removed, and the pre-N branches do the same with an explicit Iterator.
                userApps.removeIf(m -> m.packageName.equals(pkg));
            } else {

                Iterator<AppInfo> it = userApps.iterator();
                while(it.hasNext()) {
                    if(it.next().packageName.equals(pkg)) {
                        it.remove();
                    }
                }

            } if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                systemApps.removeIf(m -> m.packageName.equals(pkg));
            } else {

                Iterator<AppInfo> it = systemApps.iterator();
                while(it.hasNext()) {
                    if(it.next().packageName.equals(pkg)) {
                        it.remove();
                    }
                }

            }

            // Cache güncellemesi (itemId kullanarak)
            List<AppInfo> cacheList = CachedAppScanner.getCachedApps(itemId);
            // The cached list is edited in place, and putCachedApps is called only if something
            // was removed; a missing cache entry is skipped.
            if (cacheList != null) {
                boolean changed = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    changed = cacheList.removeIf(m -> m.packageName.equals(pkg));
                } else {
                    Iterator<AppInfo> it = cacheList.iterator();
                    while(it.hasNext()) {
                        if(it.next().packageName.equals(pkg)) {
                            it.remove();
                            changed = true;
                        }
                    }
                }
                if (changed) {
                    // Silindiği için yeni listeyi kaydet
                    CachedAppScanner.putCachedApps(itemId, cacheList);
                }
            }

            // 2. Adapter'daki mevcut listeden sil
            if (adapter == null) {
                // Before setupAdapter has run there is no grid to update, so the empty-state
                // refresh is skipped too.
                return;
            }
            // Adapter'dan güncel listeyi al
            List<AppInfo> currentList = new ArrayList<>(adapter.getCurrentList());

            // The adapter's list is copied and edited, and passed back through setItems only when
            // a row actually matched, so an unknown package leaves the adapter untouched.
            boolean removedFromFlow = false;
            // Adapter'ın listesinden sil
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                removedFromFlow = currentList.removeIf(m -> m.packageName.equals(pkg));
            } else {
                Iterator<AppInfo> it = currentList.iterator();
                while(it.hasNext()) {
                    if(it.next().packageName.equals(pkg)) {
                        it.remove();
                        removedFromFlow = true;
                    }
                }
            }

            // Değişiklik olduysa adapter'ı güncelle
            if (removedFromFlow) {
                adapter.setItems(currentList);
            }

            // Liste boşaldıysa boş liste görünümünü göster
            updateEmptyState();
        }
        /**
         * Shows how many category items are not user apps as (+n) beside the switch, using
         * ITEM_COUNT from the arguments. Example: ITEM_COUNT 12 with 9 user apps gives diff 3 and
         * the text (+3); when the counts match, the label is not written at all.
         */
        public final void setupSystemToggle() {
            int userCount = userApps.size(); // Şu an gösterdiğimiz sayı (Kullanıcı)

            // Listede olması gereken toplam sayı (ITEM_COUNT argümanından gelen)

            int diff = itemCount - userCount;

            // Eğer fark 0 değilse yazdır

            if (diff != 0) {

                // (+5) formatında yaz

                String diffText = "(+" + diff + ")";

                binding.systemAppCountText.setText(diffText);

            }
            // Each toggle rebuilds the list from scratch: user apps, plus system apps when
            // checked, re-sorted by lowercased label. Switching off therefore drops the system
            // rows without tracking them separately.
            binding.systemAppSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // İşlem açağında çalışacak liste
                    List<AppInfo> workingList = new ArrayList<>(userApps);

                    if (isChecked) {
                        // KULLANICI UYGULAMALARI + SİSTEM UYGULAMALARI
                        workingList.addAll(systemApps);
                    }
                    // Listeyi tekrar sırala (Eklenen sistem uygulamalarıyla birlikte)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        workingList.sort(Comparator.comparing(a -> a.label.toLowerCase()));
                    } else {
                        Collections.sort(workingList, (a1, a2) -> a1.label.toLowerCase().compareTo(a2.label.toLowerCase()));
                    }

                    // Adapter'a gönder
                    if (adapter != null) {
                        adapter.setItems(workingList);
                    }

                    // Boş liste kontrolü
                    updateEmptyState();
                }
            });
        }



        // --- ADAPTER SETUP ---

        public final void setupAdapter(List<AppInfo> list, boolean isApp, boolean isS) {
            // Grid yöneticisi (4 sütunlu) - Binding kullanılmalı
            binding.appRecyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 4));

            // Adapter'ı oluştur
            adapter = new AuditAppListAdapter(requireContext(), list, isApp, isS, new AppClickListener() {
                // Grid clicks are routed to the fragment's uninstallPackage and openAppSettings,
                // which record the pending package before launching so the return callbacks know
                // what to check.
                @Override
                public void onUninstallClick(String pkg) { uninstallPackage(pkg); }
                @Override
                public void onSettingsClick(String pkg) { openAppSettings(pkg); }
            });
            binding.appRecyclerView.setAdapter(adapter);
        } public final void setupSearch() {
            // Arama metni değişimlerini yakala
            binding.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) { return false; }
                @Override
                public boolean onQueryTextChange(String newText) {
                    // Each keystroke filters the adapter and refreshes the empty view. Returning
                    // true marks the change as handled, while submit returns false and leaves it
                    // to the SearchView default.
                    if (adapter != null) {
                        adapter.filter(newText);
                        updateEmptyState();

                    }

                    return true;
                }
            });

            // Arama çubuğuna odaklanınca arka planı değiştir
            binding.searchView.setOnQueryTextFocusChangeListener((v, hasFocus) -> {
                // Swaps the search background between focused and normal drawables; onResume
                // clears focus, which brings back the normal one.
                if (hasFocus) {
                    binding.searchView.setBackgroundResource(R.drawable.search_background_focused);
                } else {
                    binding.searchView.setBackgroundResource(R.drawable.search_background);
                }
            });
        }
    }
    // -----------------------------
    // StatusController - kontrol ve UI ayarlarını yönetir (durum bazlı metinler, butonlar, progress vb.)
    public class StatusController {

        /**
         * Main-thread handler for the delayed scan-result posts; clearCallbacks empties it in
         * onDestroyView so pending runnables do not reach the destroyed view.
         */
        public final Handler handler = new Handler(Looper.getMainLooper());
        public final SecurityChecks checker;

        public StatusController() {
            checker = new SecurityChecks(requireContext().getApplicationContext());
        }
        public void clearCallbacks() {
            // Passing null removes every pending callback and message on this handler, not just
            // specific runnables.
            handler.removeCallbacksAndMessages(null);        }
        /**
         * Maps item IDs 1 to 6 to one check each; item 4 goes through the permission flow instead
         * of a direct check. Any other ID, including the -1 default, shows the unsupported
         * message.
         */
        public void showState(int itemId) {
            switch (itemId) {
                case 1: showVpnState(); break;
                case 2: showWifiState(); break;
                case 3: showRoamingState(); break;
                case 4: checkLocationPermission(); break;
                case 5: showDeveloperState(); break;
                case 6: showPrivacyState(); break;
                default: showMessage(R.string.unsupported_item_title, R.string.unsupported_item_message); break;
            }
        }

        /**
         * Request code 100 is what onRequestPermissionsResult matches on. With permission already
         * granted, the card is first restored to its stored height, undoing a previous scan's
         * expansion, before a new scan starts.
         */
        public void checkLocationPermission() {
            if (ContextCompat.checkSelfPermission(
                    requireContext().getApplicationContext(),
                    android.Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED) {

                // İzin verilmedi → iste
                ActivityCompat.requestPermissions(
                        requireActivity(),
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        100
                );
            } else {
                // İzin zaten verilmiş
                resizeCards();
                // Direkt Wi-Fi tarama başlat
                startScan();
            }
        }

        /**
         * Both branches set title, message and indicator colour. Only the risk branch shows the
         * action button, which opens the VPN system settings, while showMessage hides it in the
         * safe case.
         */
        public final void showVpnState() {
            if (checker.hasVpnRisk()) {
                binding.statusTitle.setText(getString(R.string.vpn_risk_title));
                binding.statusMessage.setText(getString(R.string.vpn_risk_message));
                binding.actionButton.setVisibility(View.VISIBLE);
                binding.actionButton.setText(getString(R.string.vpn_risk_action));
                binding.statusIndicator.setBackgroundColor(requireContext().getResources().getColor(R.color.status_risk));
                binding.actionButton.setOnClickListener(v -> {
                    Intent intent = new Intent(Settings.ACTION_VPN_SETTINGS);
                    startActivity(intent);
                });
            } else {
                showMessage(R.string.safe_title, R.string.vpn_safe_message);
            }
        }

        /**
         * Same pattern as the VPN check, with the action opening the Wi-Fi settings.
         */
        public final void showWifiState() {
            if (checker.hasWifiRisk()) {
                binding.statusTitle.setText(getString(R.string.wifi_risk_title));
                binding.statusMessage.setText(getString(R.string.wifi_risk_message));
                binding.actionButton.setVisibility(View.VISIBLE);
                binding.actionButton.setText(getString(R.string.wifi_risk_action));
                binding.statusIndicator.setBackgroundColor(requireContext().getResources().getColor(R.color.status_risk));
                binding.actionButton.setOnClickListener(v -> {
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(intent);
                });
            } else {
                showMessage(R.string.safe_title, R.string.wifi_safe_message);
            }
        }

        /**
         * Same pattern as the VPN check, with the action opening the data roaming settings.
         */
        public final void showRoamingState() {
            if (checker.hasRoamingRisk()) {
                binding.statusTitle.setText(getString(R.string.roaming_risk_title));
                binding.statusMessage.setText(getString(R.string.roaming_risk_message));
                binding.actionButton.setVisibility(View.VISIBLE);
                binding.actionButton.setText(getString(R.string.roaming_risk_action));
                binding.statusIndicator.setBackgroundColor(requireContext().getResources().getColor(R.color.status_risk));
                binding.actionButton.setOnClickListener(v -> {
                    Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                    startActivity(intent);
                });

            } else {
                showMessage(R.string.safe_title, R.string.roaming_safe_message);
            }
        }

        /**
         * Unlike the other checks there is no action here, so the button is hidden after either
         * branch.
         */
        public final void showPrivacyState() {
            if (checker.hasPrivacyRisk()) {
                binding.statusTitle.setText(getString(R.string.privacy_risk_title));
                binding.statusMessage.setText(getString(R.string.privacy_risk_message));
                binding.statusIndicator.setBackgroundColor(requireContext().getResources().getColor(R.color.status_risk));
            } else {
                showMessage(R.string.safe_title, R.string.privacy_safe_message);
            }
            binding.actionButton.setVisibility(View.GONE);
        }

        /**
         * Same pattern as the VPN check, with the action opening the developer options settings.
         */
        public final void showDeveloperState() {
            if (checker.hasDeveloperRisk()) {
                binding.statusTitle.setText(getString(R.string.developer_risk_title));
                binding.statusMessage.setText(getString(R.string.developer_risk_message));
                binding.actionButton.setVisibility(View.VISIBLE);
                binding.actionButton.setText(getString(R.string.developer_risk_action));
                binding.statusIndicator.setBackgroundColor(requireContext().getResources().getColor(R.color.status_risk));
                binding.actionButton.setOnClickListener(v -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                    startActivity(intent);
                });

            } else {
                showMessage(R.string.safe_title, R.string.developer_safe_message);
            }
        }


        /**
         * Restores the first CardView in statusLayout to the height saved by resizeCardsToList and
         * gives its status icon the same height; the result icon is set to fill the card. Later
         * cards are not touched.
         */
        public final void resizeCards() {
            if (cardHeight == -1) return; // daha önce ölçülmediyse çık

            for (int i = 0; i < binding.statusLayout.getChildCount(); i++) {
                View child = binding.statusLayout.getChildAt(i);
                if (child instanceof CardView) {
                    CardView card = (CardView) child;

                    // Kartın yüksekliğini önceki değere sabitle
                    ViewGroup.LayoutParams lp = card.getLayoutParams();
                    lp.height = cardHeight;
                    card.setLayoutParams(lp);

                    // İçindeki status icon view'i
                    View statusIcon = card.findViewById(R.id.status_icon);
                    ViewGroup.LayoutParams statusIconParams =statusIcon.getLayoutParams();
                    statusIconParams.height = cardHeight;
                    statusIcon.setLayoutParams(statusIconParams);

                    // İçindeki resultIcon ImageView

                    View r = card.findViewById(R.id.result_icon);
                    ViewGroup.LayoutParams x = r.getLayoutParams();
                    x.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    r.setLayoutParams(x);

                    break;
                }
            }
        }

        /**
         * Safe-state display shared by every check: it returns early once the view is gone, sets
         * the safe colour and hides the action button, so a previous risk click handler cannot be
         * reached.
         */
        public final void showMessage(int titleId, int messageId) {
            if (binding == null) return;
            binding.statusTitle.setText(titleId);
            binding.statusMessage.setText(messageId);
            binding.statusIndicator.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.status_safe));
            binding.actionButton.setVisibility(View.GONE);
        }

        /**
         * Puts the card into its scanning state, then starts the Wi-Fi check from a background
         * thread. Results are applied through handler posts: 1.5 s after the scan reports, or 1 s
         * later with the safe message when Wi-Fi is off. An empty result is also shown as safe.
         */
        public final void startScan() {
            binding.statusLayout.setVisibility(View.VISIBLE);
            binding.statusTitle.setText(R.string.scanning_title);
            binding.statusMessage.setText(R.string.scanning_message);
            binding.statusIndicator.setBackgroundColor(requireContext().getResources().getColor(R.color.status_scanning));
            binding.actionButton.setVisibility(View.GONE);
            binding.scanResultList.setVisibility(View.GONE);

            // Tarama işlemini thread'e al
            new Thread(() -> {
                AppScanner scanner = new AppScanner();
                // checkWifiEnabled and scan report through callbacks; each step that touches views
                // is posted to the main-thread handler.
                AppScanner.checkWifiEnabled(requireContext().getApplicationContext(), (isWifiEnabled) -> {

                    if (isWifiEnabled) {
                        // ---> LISTENER: Wi-Fi AÇIK
                        scanner.scan(requireContext().getApplicationContext(), (result) -> {
                            handler.postDelayed(() -> {
                                // The runnable may fire after onDestroyView, so it stops if
                                // binding is gone.
                                if (binding == null) return;
                                if (!result.isEmpty()) {
                                    // ---> LISTENER: SONUÇLAR GELDİ

                                    // UI Güncelle: Başlık ve Açıklama
                                    binding.statusTitle.setText(getString(R.string.scan_results_title));
                                    binding.statusMessage.setText(getString(R.string.scan_results_message));

                                    // UI Güncelle: Butonu Gizle
                                    binding.actionButton.setVisibility(View.GONE);
                                    // Arka plan rengini değiştir
                                    binding.statusIndicator.setBackgroundColor(requireContext().getResources().getColor(R.color.status_risk));
                                    // The list is sized only inside a post, once the ListView has
                                    // a width, since sizeListToContent measures rows against
                                    // getWidth(). After that the first card is expanded and the
                                    // indicator takes the first status child's current height.
                                    binding.scanResultList.setVisibility(View.VISIBLE);
                                    // Listeye Adapter'ı bağla
                                    binding.scanResultList.setAdapter(new ScanResultAdapter(requireContext().getApplicationContext(), result));
                                    // 2. Layout işlemini post içine al (Kritik nokta: View çizildikten sonra yükseklik ölçülür)
                                    binding.scanResultList.post(() -> {
                                        // Liste yüksekliğini içeriğe göre ayarla
                                        sizeListToContent(binding.scanResultList);
                                        // Listeye uygun şekilde kaydırıcı kartlarını genişlet
                                        resizeCardsToList();


                                        // --- PROGRESS VIEW'IN YÜKSEKLİĞİNİ İLK KARTA GÖRE AYARLA ---
                                        ViewGroup.LayoutParams progressLp = binding.statusIndicator.getLayoutParams();
                                        // İlk kartın yüksekliğini al
                                        int statusIconHeight = binding.statusLayout.getChildAt(0).getHeight();
                                        // Progress view yüksekliğini ayarla
                                        progressLp.height = statusIconHeight;
                                        binding.statusIndicator.setLayoutParams(progressLp);

                                    });
                                } else {
                                    // Liste BOŞ
                                    showMessage(R.string.safe_title, R.string.scan_safe_message);
                                }
                            },1500);

                        });
                    } else {
                        // Wi-Fi KAPALI
                        // Hata mesajı göster
                        handler.postDelayed(() -> {
                            showMessage(R.string.safe_title, R.string.scan_safe_message);

                        }, 1000);

                    }

                });
            }).start();
        }

        /**
         * Expands the first CardView to wrap the full-height list. Its original layout height is
         * saved only on the first call, so resizeCards can later restore it. The status icon's
         * height is set in a post, after the card has been laid out at its new size, and the
         * result icon shrinks to wrap its content.
         */
        public final void resizeCardsToList() {
            for (int i = 0; i < binding.statusLayout.getChildCount(); i++) {
                View child = binding.statusLayout.getChildAt(i);
                if (child instanceof CardView) {
                    CardView card = (CardView) child;
                    // İlk kez ounca kartın yüksekliğini kaydet
                    if (cardHeight == -1) {
                        cardHeight = card.getLayoutParams().height;

                    }

                    // 1. Kartı uzat (Double listeyi sığdırmak için)
                    LinearLayout.LayoutParams cardParams = (LinearLayout.LayoutParams) card.getLayoutParams();
                    cardParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    card.setLayoutParams(cardParams);

                    // 2. StatusIcon boyutunu kartla eşitle
                    View statusIcon = card.findViewById(R.id.status_icon);
                    statusIcon.post(() -> {
                        ViewGroup.LayoutParams lp = statusIcon.getLayoutParams();
                        lp.height = card.getHeight();
                        statusIcon.setLayoutParams(lp);
                    });

                    // 3. İkonu kes olmasın diye sıkıştır (WRAP_CONTENT)
                    View resultIcon = card.findViewById(R.id.result_icon);
                    ViewGroup.LayoutParams iconParams = resultIcon.getLayoutParams();
                    iconParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    resultIcon.setLayoutParams(iconParams);

                    break; // İlk karta göre ayarladık, döngüden çık.
                }
            }
        } public final void sizeListToContent(ListView listView) {
            // Sets the ListView's height to fit every row so it does not scroll inside the card.
            // Each row is built and measured at the list's exact width with unbounded height, then
            // the dividers between rows and 20 px of extra space are added. Example: three rows of
            // 60 px with 2 px dividers give 180 + 4 + 20 = 204 px.
            ListAdapter adapter = listView.getAdapter();
            if (adapter == null) return;

            int totalHeight = 0;
            int desiredWidth = View.MeasureSpec.makeMeasureSpec(
                    listView.getWidth(), View.MeasureSpec.EXACTLY);

            for (int i = 0; i < adapter.getCount(); i++) {
                View listItem = adapter.getView(i, null, listView);
                listItem.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT));
                listItem.measure(desiredWidth,
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                totalHeight += listItem.getMeasuredHeight();
            }

            totalHeight += listView.getDividerHeight() * (adapter.getCount() - 1);
            totalHeight += 20; // padding hissi

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight;
            listView.setLayoutParams(params);

            listView.requestLayout();
        }
    }
    /**
     * Handles request code 100 from checkLocationPermission. A grant closes any open dialog and
     * starts a scan through a fresh StatusController; a denial or an empty result array shows the
     * dialog again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // İzin verildi -> Dialog kapat ve taramayı başlat
                if (permissionDialog != null && permissionDialog.isShowing()) {
                    permissionDialog.dismiss();
                }
                new StatusController().startScan();
            } else {
                // İzin reddedilirse tekrar dialog göster
                showPermissionDialog();
            }
        }
    }
    /**
     * Guards against stacking dialogs and hides the status card while permission is missing.
     * Tapping outside does not close the dialog. Go to settings opens this app's details page and
     * leaves the dialog up for onResume to recheck, and Cancel leaves the screen through
     * finishWithResult.
     */
    public final void showPermissionDialog() {
        // Eğer zaten gösteriliyorsa tekrar çizme
        if (permissionDialog != null && permissionDialog.isShowing()) return;
        if (binding != null) {
            binding.statusLayout.setVisibility(View.GONE);
        }
        // 1. Dialog oluşturma
        permissionDialog = new AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.location_permission_title))
                .setMessage(getString(R.string.location_permission_message))
                .setCancelable(false) // Dışarı tıklayınca kapanmasın
                .setPositiveButton(getString(R.string.go_to_settings), (dialog, which) -> {
                    // "Ayarlara Git"e basınca Android ayarları açılır
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", requireContext().getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                    // Kullanıcı döndüğünde onResume çalışacak ve izin kontrolü tekrar yapılacak
                })
                .setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
                    finishWithResult(); // İzin verilmezse iptal edip geri dön
                    dialog.dismiss();
                })
                .show();
    }

    /**
     * Stores the package before launching the system delete screen so the launcher callback knows
     * which package to verify.
     */
    public void uninstallPackage(String pkg) {
        pendingUninstallPackage = pkg; // Paketi sakla
        Intent intent = new Intent(Intent.ACTION_DELETE);
        intent.setData(Uri.parse("package:" + pkg));
        uninstallLauncher.launch(intent);

    }



    /**
     * Verilen pakete ayarlar ekranını açar ve geri dönünce paketin silinip silinmediğini kontrol eder.
     * @param pkg kaldırılmaya çalışılan paket adı
     */
    public void openAppSettings(String pkg) {
        // The package: URI opens that app's details page; the settings launcher callback reads
        // this field 500 ms after the user returns.
        pendingSettingsPackage = pkg; // Hangi pakete baktığımızı hatırla
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + pkg));
        settingsLauncher.launch(intent);
    }



    /**
     * Inflates without attaching to the container; the binding lives until onDestroyView sets it
     * to null, which the delayed runnables check.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,@Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        binding = AppListBinding.inflate(inflater,container,false);
        return binding.getRoot();
    }

    /**
     * Dismisses a visible guide when the screen pauses and clears the reference either way;
     * showUninstallGuide's runnable shows nothing unless the fragment is resumed.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Açık rehberi kapat
        if (tutorial != null && tutorial.isVisible()) {
            tutorial.dismiss(false);
        }
        tutorial = null;
    }

    /**
     * Cleanup runs before super and the binding is nulled last, so pending handler posts are
     * removed while the views still exist.
     */
    @Override
    public void onDestroyView() {
        // Runnable'ları temizle
        if (statusController != null) {
            statusController.clearCallbacks();
        }

        // Dialogu kapat
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }

        super.onDestroyView();
        binding = null;
    }
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item){
        // The home button ends the screen the same way as the toolbar's navigation click.
        if(item.getItemId() == android.R.id.home){
            finishWithResult();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Reads the arguments, builds both controllers and picks the mode. Missing ITEM_ID and
     * ITEM_COUNT default to -1. With a SOURCE other than the two known ones, neither layout's
     * visibility is changed and nothing is loaded.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        setupToolbar();

        // 1. Argümanları al
        Bundle args = getArguments();
        if (args != null) {
            source = args.getString("SOURCE");
            itemId = args.getInt("ITEM_ID", -1);
            int itemIcon = args.getInt("ITEM_ICON", -1);
            String itemName = args.getString("ITEM_NAME");
            String itemDescription = args.getString("ITEM_DESC");
           itemCount = args.getInt("ITEM_COUNT", -1);

            // UI Güncellemeleri
            if (itemName != null) {
                binding.itemNameText.setText(itemName.trim());
            }
            binding.itemIcon.setImageResource(itemIcon);
            binding.itemDescText.setText(itemDescription);
        }

        // Controller'ları başlat
        statusController = new StatusController();
        listController = new AppListController();

        // 2. Ekran modunu ayarla
        if ("DEVICE_MONITORING".equals(source)) {
            // --- Modu: Cihaz Korumalarının Sonuçlarını Göster ---
            binding.statusLayout.setVisibility(View.VISIBLE);
            binding.appListLayout.setVisibility(View.GONE);

            // Shows the check once here; onResume shows it again on every resume, including the
            // first.
            statusController.showState(itemId);

        } else if ("APP_MONITORING".equals(source)) {
            // --- Modu: Uygulama Listesini Göster ---
            binding.statusLayout.setVisibility(View.GONE);
            binding.appListLayout.setVisibility(View.VISIBLE);

            // The guide is queued after loadItems so the grid already has an adapter when the
            // delayed runnable looks for its first child.
            listController.loadItems(itemId);
            //rehberi göster
            showUninstallGuide();
        }
    }    @Override
    public void onResume() {
        // Clears search focus on each resume and, in DEVICE_MONITORING mode, refreshes the check,
        // so changes made in system settings show up on return. For item 4, a granted permission
        // closes the dialog and rescans through checkLocationPermission; otherwise the dialog is
        // shown if it is not already up.
        super.onResume();

        if (binding != null) {
            binding.searchView.clearFocus();
        }

        // Sadece DEVICE_MONITORING (Cihaz Korumaları) modunda izin kontrolü yap
        if ("DEVICE_MONITORING".equals(source)) {
            // Konum izni her dönüşte yeniden kontrol edilir
            if(itemId == 4){
                // Eğer izin verilmişse -> Dialog varsa kapat, Taramayı başlat
                if (ContextCompat.checkSelfPermission(requireContext().getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    if (permissionDialog != null && permissionDialog.isShowing()) {
                        permissionDialog.dismiss();
                    }
                    statusController.checkLocationPermission();

                }
                else {
                    // İzin yoksa ve Dialog gösterilmiyorsa göster
                    if(permissionDialog==null || !permissionDialog.isShowing())
                        showPermissionDialog();
                }

            }else statusController.showState(itemId);

        }
    }
}
