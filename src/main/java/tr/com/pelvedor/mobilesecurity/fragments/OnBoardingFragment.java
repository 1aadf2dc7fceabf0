/*
 * Guides the user through a pager that collects storage access (plus phone-state below API 29),
 * usage-stats access and the overlay permission, then saves settings flags and navigates onward.
 * onViewCreated sets up the binding, pager and buttons, and completes onboarding at once if
 * everything is already in place. Runtime permission answers arrive in onRequestPermissionsResult
 * under request code 124. onResume rechecks the overlay permission whenever the user comes back
 * from a settings screen. hasAllPermissions gates each completion path and, as a side effect,
 * shows the usage-access dialog when that access is missing. The binding and the dialog field are
 * shared state that onDestroyView clears.
 */
package tr.com.pelvedor.mobilesecurity.fragments;

import tr.com.pelvedor.mobilesecurity.R;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tr.com.pelvedor.mobilesecurity.BaseApplication;
import tr.com.pelvedor.mobilesecurity.helpers.ElvaLinSettings;

import unnamed.DrawableUtils;
import unnamed.EdgeToEdgeKt;
import unnamed.OnBoardingPagerAdapter;
import unnamed.FragmentOnBoardingBinding;
import unnamed.BaseFragment;

public class OnBoardingFragment extends BaseFragment {

    /**
     * Created in onViewCreated; the page-change listener swaps its image on every page selection.
     */
    public OnBoardingPagerAdapter pagerAdapter;

    /**
     * Static and bound to the main looper, so posted callbacks can run after this view is gone;
     * each posted callback checks isFragmentActive first.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Holds the usage-access dialog so a second request while it is showing does nothing;
     * dismissed in onDestroyView.
     */
    public AlertDialog dialog;

    /**
     * Assigned in onViewCreated and used to resolve settings intents, so the dialog button and
     * openAllFilesAccess rely on that having run.
     */
    public PackageManager packageManager;

    public FragmentOnBoardingBinding binding;

    /**
     * Changed only through setDenied, which ignores every call once this is true.
     */
    public boolean denied = false;

    /**
     * onCreateView lifecycle method'unda binding başlatılır.
     * Bu view binding ile XML layout'a erişimi sağlar.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned root itself.
        binding = FragmentOnBoardingBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    /**
     * onCreateView'dan sonra arayüz hazırlanır: paket yöneticisi, edge-to-edge, arkaplan, pager adapter ve dinleyiciler.
     * Pager ve butonlar için stateful navigation mantığı uygulanır.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Pencere kenar boşluklarını uygula ve paket yöneticisini al
        applyWindowInsets();
        EdgeToEdgeKt.enableEdgeToEdge(requireActivity());
        packageManager = requireActivity().getPackageManager();
        binding.contentLayout.setBackground(DrawableUtils.load(requireContext().getApplicationContext(), R.drawable.onboarding_background));
        pagerAdapter = new OnBoardingPagerAdapter(requireActivity());
        binding.viewPager.setAdapter(pagerAdapter);

        // Zaten tüm izinler tamamlandıysa navigate et
        if (hasAllPermissions()) {
            // A missing overlay permission blocks completion only while the skip flag is false;
            // completeOnboarding sets that flag to true.
            if (!Settings.canDrawOverlays(BaseApplication.getAppContext()) && !ElvaLinSettings.getInstance().isSkipSystemAlert()) {
                Log.d("System Alert", "Denied");
                onOverlayDenied();
            } else {
                Log.d("System Alert", "Granted");
                completeOnboarding();
            }
        }

        // Next button click listener
        binding.nextButton.setOnClickListener(v -> {
            // Page 0 asks for storage. The first call only checks; the second, with request true,
            // opens the all-files screen on API 30+ or the runtime prompt with code 124.
            if (getRelativePage(0) == 0) {
                if (checkStoragePermissions(false)) {
                    binding.viewPager.setCurrentItem(getRelativePage(1), true);
                } else {
                    checkStoragePermissions(true);
                }
                return;
            }
            // Page 1 opens the overlay settings screen and moves the pager two pages forward
            // without waiting for the result; the outcome is read later in onResume.
            if (getRelativePage(0) == 1) {
                // Overlay permission page
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + requireContext().getPackageName())), 125);
                binding.viewPager.setCurrentItem(getRelativePage(2), true);
            }
        });

        // Finish button click listener
        binding.finishButton.setOnClickListener(v -> {
            // Finishing needs storage access; without it the pager is set to the current item and
            // the method returns without completing.
            if (!checkStoragePermissions(false)) {
                binding.viewPager.setCurrentItem(getRelativePage(0), true);
                return;
            }

            // Usage access and the overlay permission are not checked on this path.
            completeOnboarding();
        });

        // Removed again in onDestroyView.
        binding.viewPager.addOnPageChangeListener(pageChangeListener);
    }

    public final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

        @Override
        public void onPageSelected(int position) {
            // The listener can still fire while the view is being torn down, after binding is
            // cleared.
            if (binding == null) return;
            binding.finishButton.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
            pagerAdapter.setPageImage(position == 1 ? R.drawable.onboarding_image_second : R.drawable.onboarding_image_first);
        }

        @Override
        public void onPageScrollStateChanged(int state) { }
    };

    /**
     * İzinler döndükten sonra sonuçları kullanıcıya gösterir veya onboarding'i tamamlar.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch(requestCode) {
            case 124:
                // Both entries start as GRANTED, so a permission left out of this request counts
                // as held. On API 29, for example, READ_PHONE_STATE is never requested and still
                // passes.
                Map<String, Integer> perms = new HashMap<>();

                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);

                // An empty result array means the request was interrupted, so nothing is done.
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        perms.put(permissions[i], grantResults[i]);
                    }

                    Integer storagePermission = perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    Integer phoneStatePermission = perms.get(Manifest.permission.READ_PHONE_STATE);

                    boolean hasStorageAccess = storagePermission == null || storagePermission == PackageManager.PERMISSION_GRANTED;

                    boolean hasPhoneStateAccess = phoneStatePermission == null || phoneStatePermission == PackageManager.PERMISSION_GRANTED;

                    if (hasStorageAccess && hasPhoneStateAccess) {
                        // Usage access is checked before the overlay. When it is missing, the
                        // dialog sends the user to settings and onResume picks up the flow on
                        // return.
                        if (!hasUsageStatsAccess()) {
                            showUsageAccessDialog();
                            return;
                        }
                        // Completes here only when the installation flag is already set; otherwise
                        // the user stays on the pager.
                        if (ElvaLinSettings.getInstance().isInstallationFinished()) {
                            if (!Settings.canDrawOverlays(BaseApplication.getAppContext()) && !ElvaLinSettings.getInstance().isSkipSystemAlert()) {
                                Log.d("System Alert", "Denied");
                                onOverlayDenied();
                                return;
                            }
                            Log.d("System Alert", "Granted");
                            completeOnboarding();
                        }
                    } else {
                        // shouldShowRequestPermissionRationale is true when the system will still
                        // show the prompt, so the dialog's OK re-requests. After a denial it is
                        // false when the prompt is suppressed, so only a toast points to settings.
                        boolean hasStorageDeniedPermanent = ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        boolean hasPhoneStateDeniedPermanent = ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.READ_PHONE_STATE);
                        if (hasStorageDeniedPermanent || hasPhoneStateDeniedPermanent) {
                            showPermissionDialog(getString(R.string.permission_rationale_message), (dialogInterface, i) -> {
                                if (i == DialogInterface.BUTTON_POSITIVE)
                                    checkStoragePermissions(true);
                            });
                        } else {
                            Toast.makeText(requireContext(), "Go to settings and enable permissions", Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            // Overlay request code. A missing overlay permission marks denied and keeps the user
            // here.
            case 125:
                if (!Settings.canDrawOverlays(BaseApplication.getAppContext()) && !ElvaLinSettings.getInstance().isSkipSystemAlert()) {
                    Log.d("System Alert", "Denied");
                    setDenied(true);
                    return;
                }
                Log.d("System Alert", "Granted");
                completeOnboarding();
        }
    }

    /**
     * Once denied is true it stays true. For example, setDenied(true) followed by setDenied(false)
     * leaves it true.
     */
    public final void setDenied(boolean value) {
        if (denied) return;
        denied = value;
    }

    /**
     * Passes false, so a false value stays false and a true value stays true.
     */
    public final void onOverlayDenied() {
        setDenied(false);
    }

    /**
     * Returns whether storage access is held; with request true it also asks for the missing
     * access. For example, on API 28 with neither permission, both go into one request with code
     * 124 and the method returns false. On API 30+ only all-files access counts and the
     * phone-state entry is ignored.
     */
    public final boolean checkStoragePermissions(boolean request) {
        List<String> permissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT < 29 && ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        // From API 30 the all-files-access toggle replaces WRITE_EXTERNAL_STORAGE, and it can only
        // be granted from a settings screen.
        if (Build.VERSION.SDK_INT >= 30) {
            if (Environment.isExternalStorageManager()) {
                return true;
            }
            if (request) {
                openAllFilesAccess();
            }
            return false;
        }
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!permissions.isEmpty()) {
            if (request) {
                requestPermissions(permissions.toArray(new String[0]), 124);
            }
            return false;
        }
        return true;
    }

    /**
     * Pads the content's left, top and right by the system bars and keeps its existing bottom
     * padding. The bottom inset goes into the margins of the next button and the pager instead.
     */
    private void applyWindowInsets() {
        if (binding == null || Build.VERSION.SDK_INT < 35) return;
        ViewCompat.setOnApplyWindowInsetsListener(binding.contentLayout, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, v.getPaddingBottom());
            return insets;
        });
        applyBottomInsets(binding.nextButton);
        applyBottomInsets(binding.viewPager);
        // Triggers a fresh inset pass so the listeners just installed run at least once.
        ViewCompat.requestApplyInsets(binding.contentLayout);
    }

    private void applyBottomInsets(final View targetView) {
        ViewCompat.setOnApplyWindowInsetsListener(targetView, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            // The view tag caches the original bottom margin so repeated inset passes do not add
            // up. With a 16 px margin and a 48 px bar the result is 64 every time, not 64 and then
            // 112.
            Object tag = v.getTag();
            int initialBottomMargin;
            if (tag instanceof Integer) {
                initialBottomMargin = (Integer) tag;
            } else {
                initialBottomMargin = params.bottomMargin;
                v.setTag(initialBottomMargin);
            }
            params.bottomMargin = initialBottomMargin + systemBars.bottom;
            v.setLayoutParams(params);
            return insets;
        });
    }

    /**
     * Kullanım erişimi için rehberlik eden dialog'u gösterir.
     */
    public final void showUsageAccessDialog() {
        String appName = getString(R.string.usage_access_app_name);
        String message = getString(R.string.usage_access_message, appName);
        SpannableString spannableMessage = new SpannableString(message);
        // Bolds the app name inside the formatted message when it appears there.
        int startIndex = message.indexOf(appName);
        if (startIndex >= 0) {
            spannableMessage.setSpan(
                    new StyleSpan(Typeface.BOLD),
                    startIndex,
                    startIndex + appName.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }

        if (dialog != null && dialog.isShowing())
            return;

        // The showing check is repeated inside the post because several calls can queue runnables
        // before any dialog is shown.
        mainHandler.post(() -> {
            if (!isFragmentActive())
                return;
            if (dialog != null && dialog.isShowing())
                return;
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            dialog = builder.create();
            dialog.setTitle(R.string.usage_access_title);
            dialog.setMessage(spannableMessage);
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.open_settings), (dialogInterface, which) -> {
                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                // Falls back to the app-details screen; if neither resolves, the button only
                // closes the dialog.
                if (intent.resolveActivity(packageManager) != null)
                    startActivity(intent);
                else {
                    intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", requireContext().getPackageName(), null));
                    if (intent.resolveActivity(packageManager) != null)
                        startActivity(intent);
                }
                dialogInterface.dismiss();
            });
            // Not cancelable, so only the settings button closes it.
            dialog.setCancelable(false);
            dialog.show();
        });
    }

    /**
     * Tries the app's own all-files-access screen first, then app details, and finally the general
     * all-files list.
     */
    private void openAllFilesAccess() {
        try {
            Uri packageUri = Uri.parse("package:tr.com.pelvedor.mobilesecurity");
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, packageUri);
            // Throwing here moves an unresolvable intent into the same fallback path as a failed
            // startActivity.
            if (intent.resolveActivity(packageManager) == null) throw new ActivityNotFoundException();
            startActivity(intent);
        } catch (Exception ignored) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", requireContext().getPackageName(), null));
            boolean ok = intent.resolveActivity(packageManager) != null;
            if (ok) startActivity(intent);
            else startActivity(new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On API 29 and below the check runs 500 ms later through mainHandler; on newer versions
        // it runs at once.
        if (Build.VERSION.SDK_INT <= 29) {
            mainHandler.postDelayed(this::checkOverlayPermission, 500);
        } else checkOverlayPermission();
    }

    /**
     * Gerekli izinler verilmiş ve overlay'e de izin verilmişse (veya atlanmışsa) onboarding'i tamamlar.
     */
    public final void checkOverlayPermission() {
        // Needed because the check can arrive delayed, after the view is gone.
        if (!isFragmentActive())
            return;
        // hasAllPermissions may show the usage-access dialog before this returns.
        if (!hasAllPermissions())
            return;
        if (!Settings.canDrawOverlays(BaseApplication.getAppContext()) && !ElvaLinSettings.getInstance().isSkipSystemAlert()) {
            Log.d("System Alert", "Denied");
            setDenied(true);
            return;
        }
        Log.d("System Alert", "Granted");
        completeOnboarding();
    }

    /**
     * Tüm gerekli izinlerin verilip verilmediğini döner.
     */
    private boolean hasAllPermissions() {
        if (!checkStoragePermissions(false))
            return false;
        if (!hasUsageStatsAccess()) {
            showUsageAccessDialog();
            return false;
        }
        return true;
    }

    /**
     * Kullanım istatistikleri erişiminin olup olmadığını döner.
     */
    public final boolean hasUsageStatsAccess() {
        boolean granted = false;
        // The app op must report 0 (MODE_ALLOWED). A daily usage query over the last 10 s must
        // then return at least one entry.
        AppOpsManager appOps = (AppOpsManager) requireContext().getSystemService(Context.APP_OPS_SERVICE);
        if (appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), requireContext().getPackageName()) == 0) {
            long endTime = System.currentTimeMillis();
            long startTime1 = endTime - 10000;
            UsageStatsManager usageStatsManager = (UsageStatsManager) requireContext().getSystemService(Context.USAGE_STATS_SERVICE);
            List<UsageStats> usageStates = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, startTime1, endTime);
            granted = usageStates != null && !usageStates.isEmpty();
        }
        return granted;
    }

    /**
     * Onboarding'i tamamlayıp sonraki ekrana navigate eder.
     */
    public final void completeOnboarding() {
        ElvaLinSettings settings = ElvaLinSettings.getInstance();
        // Setting the skip flag stops a missing overlay permission from blocking later checks;
        // saveAll writes the changes.
        settings.setSkipSystemAlert(true);
        if (!settings.isInstallationFinished()) {
            settings.setInstallationFinished(true);
        }
        settings.saveAll();
        // Navigates along onboarding_next with pop-up options built for the onboarding
        // destination, inclusive.
        navigate(R.id.onboarding_next, popUpToOptions(R.id.onboarding_fragment, true));
    }

    /**
     * Mevcut ViewPager sayfasına göre relatif sayfa döndürür.
     */
    public final int getRelativePage(int inputPage) {
        // Adds an offset to the current page without a bounds check. For example, page 1 with
        // offset 2 gives 3.
        return binding.viewPager.getCurrentItem() + inputPage;
    }

    /**
     * The same listener serves OK and Cancel, so callers compare the button id themselves.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener listener) {
        if (!isFragmentActive()) return;
        new androidx.appcompat.app.AlertDialog.Builder(requireContext())
                .setMessage(message)
                .setTitle(R.string.permission_required_title)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .create()
                .show();
    }

    /**
     * Fragment görünümü yok edildiğinde dialog ve binding temizlenir.
     */
    @Override
    public void onDestroyView() {
        // Tears down in order: detach the page listener, dismiss the dialog, then drop the binding
        // before the superclass call.
        if (binding != null && binding.viewPager != null)
            binding.viewPager.removeOnPageChangeListener(pageChangeListener);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        this.binding = null;
        super.onDestroyView();
    }
}
