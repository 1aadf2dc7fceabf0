/*
 * Shows a statistics report for one period (0 today, 1 this week, 2 this month, 3 this year),
 * built from the security database, together with a blocked-call count and the protection state.
 * periodIndex comes first from the "selection" argument and then from the spinner; each change
 * relabels the period and reruns loadStatistics and loadBlockedCount. Database work runs on a
 * single-thread executor that lives from onViewCreated to onDestroyView. Results are posted back
 * with runOnUi, where they are dropped once binding is null. Each period check compares calendar
 * fields of the current time with those of the record's time and also requires the same year.
 */
package tr.com.pelvedor.mobilesecurity.fragments;

import tr.com.pelvedor.mobilesecurity.R;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tr.com.pelvedor.mobilesecurity.data.RuleRepository;
import tr.com.pelvedor.mobilesecurity.helpers.ElvaLinSettings;

import unnamed.BaseFragment;
import unnamed.CallDirection;
import unnamed.SecurityDatabase;
import unnamed.StatusReportBinding;

public class StatusReportFragment extends BaseFragment {

    /**
     * Set in onCreateView and nulled in onDestroyView; background results check it before writing.
     */
    public StatusReportBinding binding;
    /**
     * Single-thread executor, so statistics and log tasks run one at a time in submit order.
     */
    public ExecutorService executor;
    /**
     * Selected period, 0 to 3; it is -1 when no "selection" argument was passed, and isInPeriod
     * then matches no record.
     */
    public int periodIndex;

    private void loadStatistics() {
        // Returns silently before onViewCreated creates the executor and after onDestroyView shuts
        // it down.
        if (executor == null || executor.isShutdown()) return;
        executor.execute(() -> {
            // Karantinadaki uygulamaları ve güvenilir listesini al
            var quarantinedApps = SecurityDatabase.getInstance().getQuarantineTable().getAll();
            var trusted = SecurityDatabase.getInstance().getWhitelistTable().listVisible();

            int cleanCount = 0, warningCount = 0, dangerCount = 0;
            long scannedCount = 0, scannedSize = 0, blockedSize = 0;
            long quarantineSizeValue = 0;

            // Tarama loglarını periyoda göre filtrele ve seçilen periyot içinde olanları say
            for (var scanLog : SecurityDatabase.getInstance().getScanLogTable().getAll()) {
                if (isInPeriod(scanLog.getCreationTime(), periodIndex)) {
                    switch (scanLog.getScanType()) {
                        case 1:
                            cleanCount++;
                            scannedCount++;
                            break;
                        case 2:
                            warningCount++;
                            scannedCount++;
                            break;
                        case 3:
                            dangerCount++;
                            scannedCount++;
                            break;
                        case 4:
                            quarantineSizeValue += scanLog.getFoundThreats();
                            break;
                    }
                    scannedSize += scanLog.getFilesCount();
                    blockedSize += scanLog.getFoundThreats();
                }
            }

            // Karantinadaki uygulamaların periyot içinde olanları say
            var appCount = 0;
            // Counts quarantined entries by their own timestamp, using the same period test as the
            // scan logs.
            for (var file : quarantinedApps) {
                if (isInPeriod(file.getTimestamp(), periodIndex)) {
                    appCount++;
                }
            }
            // Güvenilir listesinin periyot içinde olanları say
            var threatCount = 0;
            // Counts visible whitelist entries added in the period; a null list becomes an empty
            // one, so the loop runs zero times.
            for (var item : trusted != null ? trusted : new java.util.ArrayList<unnamed.ThreatRecord>()) {
                if (isInPeriod(item.getTimestamp(), periodIndex)) {
                    threatCount++;
                }
            }

            // These copies never change, because the UI lambda can only capture effectively final
            // variables.
            int finalCleanCount = cleanCount;
            int finalWarningCount = warningCount;
            int finalDangerCount = dangerCount;

            long finalQuarantineSize = quarantineSizeValue;
            long finalScannedSize = scannedSize;
            long finalBlockedSize = blockedSize;

            int finalAppCount = appCount;
            int finalThreatCount = threatCount;

            // scannedCount is summed as a long and narrowed to int for display.
            int finalScannedCount = (int) scannedCount;


            // runOnUi moves the view writes to the main thread, where views may be touched.
            runOnUi(() -> {
                // UI bağlanmamışsa işlem yapma
                if (binding == null) return;

                binding.content.cleanCountText.setText(String.valueOf(finalCleanCount));
                binding.content.warningCountText.setText(String.valueOf(finalWarningCount));
                binding.content.dangerCountText.setText(String.valueOf(finalDangerCount));
                binding.content.scannedCountText.setText(String.valueOf(finalScannedCount));
                binding.content.scannedSizeText.setText(String.valueOf(finalScannedSize));
                binding.content.blockedSizeText.setText(String.valueOf(Math.max(finalBlockedSize, 0)));
                binding.content.appCountText.setText(String.valueOf(finalAppCount));
                binding.content.threatCountText.setText(String.valueOf(finalThreatCount));
                // Remaining is the blocked threats minus quarantined apps and trusted entries,
                // floored at 0: blockedSize 10 with appCount 3 and threatCount 2 gives 5, while
                // blockedSize 4 with the same counts gives 0.
                binding.content.remainingText.setText(String.valueOf(Math.max(finalBlockedSize - (finalAppCount + finalThreatCount), 0)));
                binding.content.quarantineSizeText.setText(String.valueOf(finalQuarantineSize));
            });
        });
    }

    // Bu haftanın Date aralığını string olarak formatla
    public static String formatWeekRange(Calendar calendar) {
        // The calendar passed in is reset to the current time, so its earlier date does not matter
        // and the result is always the week that contains today.
        calendar.setTime(new Date());
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so 2 - day moves back to Monday
        // (Wednesday, 4, moves back 2 days). Sunday counts as the week's last day and moves back
        // 6.
        if (day == Calendar.SUNDAY) {
            calendar.add(Calendar.DAY_OF_YEAR, -6);
        } else {
            calendar.add(Calendar.DAY_OF_YEAR, 2 - day);
        }
        Date firstDayOfWeek = calendar.getTime();

        // Monday plus 6 days is the Sunday that ends the week.
        calendar.add(Calendar.DAY_OF_YEAR, 6);
        Date lastDayOfWeek = calendar.getTime();

        var sdf = new SimpleDateFormat("dd MMM", Locale.getDefault());
        var monthPart1 = sdf.format(firstDayOfWeek);
        var monthPart2 = sdf.format(lastDayOfWeek);

        // Characters 3 to 5 of "dd MMM" hold the first three characters of the month abbreviation.
        // When both ends share them, the month is dropped from the start, so "03 Mar" and "09 Mar"
        // become "03 - 09 Mar", while "28 Apr" and "04 May" stay "28 Apr - 04 May".
        if (monthPart1.substring(3, 6).equals(monthPart2.substring(3, 6))) {
            monthPart1 = monthPart1.substring(0, 2);
        }

        return monthPart1 + " - " + monthPart2;
    }

    // Tarihin verilen periyot içinde olup olmadığını kontrol et
    public static boolean isInPeriod(@NonNull Date date, int period) {
        // Monday is set as the first day before WEEK_OF_YEAR is read, so both dates use weeks that
        // start on Monday. The one calendar is read for now first and then reset to the record's
        // date.
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        int today           = calendar.get(Calendar.DAY_OF_YEAR);
        int currentWeek     = calendar.get(Calendar.WEEK_OF_YEAR);
        int currentMonth    = calendar.get(Calendar.MONTH);
        int currentYear     = calendar.get(Calendar.YEAR);

        calendar.setTime(date);
        int logDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        int logWeek      = calendar.get(Calendar.WEEK_OF_YEAR);
        int logMonth     = calendar.get(Calendar.MONTH);
        int logYear      = calendar.get(Calendar.YEAR);

        // Every period also requires the same YEAR, so the same day number or month in another
        // year does not match; any other period value, including -1, matches nothing.
        switch (period) {
            case 0: return today == logDayOfYear && currentYear == logYear;
            case 1: return currentWeek == logWeek && currentYear == logYear;
            case 2: return currentMonth == logMonth && currentYear == logYear;
            case 3: return currentYear == logYear;
            default: return false;
        }
    }

    /**
     * Only installs the toolbar as the action bar and routes its navigation click to navigateUp;
     * no up indicator is configured here.
     */
    private void setupToolbar() {
        var activity = (AppCompatActivity) requireActivity();
        activity.setSupportActionBar(binding.toolbar);
        binding.toolbar.setNavigationOnClickListener(v -> navigateUp());
    }

    // Belirli bir ISO tarih stringini mevcut zamanla karşılaştırır
    public final boolean isDateInPeriod(String isoDate, int period) {
        // Any failure, whether a parse error or a null string hitting contains, goes to the catch
        // and counts as outside the period.
        try {
            // Varsa noktadan sonraki kısmı temizle
            if (isoDate.contains(".")) {
                isoDate = isoDate.substring(0, isoDate.indexOf("."));
            }
            // The pattern has no zone part, so the string is read in the device's default time
            // zone.
            var format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            var date = format.parse(isoDate);
            if (date == null) {
                return false;
            }

            // Unlike isInPeriod, these calendars keep the default first day of the week, so week
            // numbers follow the default locale's rule.
            var now = Calendar.getInstance();
            var logDate = Calendar.getInstance();
            logDate.setTime(date);

            switch (period) {
                case 0: // Bugün
                    return now.get(Calendar.DAY_OF_YEAR) == logDate.get(Calendar.DAY_OF_YEAR)
                            && now.get(Calendar.YEAR) == logDate.get(Calendar.YEAR);
                case 1: // Bu hafta
                    return now.get(Calendar.WEEK_OF_YEAR) == logDate.get(Calendar.WEEK_OF_YEAR)
                            && now.get(Calendar.YEAR) == logDate.get(Calendar.YEAR);
                case 2: // Bu ay
                    return now.get(Calendar.MONTH) == logDate.get(Calendar.MONTH)
                            && now.get(Calendar.YEAR) == logDate.get(Calendar.YEAR);
                case 3: // Bu yıl
                    return now.get(Calendar.YEAR) == logDate.get(Calendar.YEAR);
                default:
                    return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Engellenen arama sayısını yükler ve gösterir.
     */
    public final void loadBlockedCount() {
        // The count is shown only when both real-time protection and the call filter are on;
        // otherwise the container is hidden and no call logs are loaded.
        if (ElvaLinSettings.getInstance().isRealTimeProtection() && ElvaLinSettings.getInstance().isCallFilter()) {
            binding.content.blockedContainer.setVisibility(View.VISIBLE);
            var context = requireContext().getApplicationContext();
            var repository = new RuleRepository(context);
            // loadCallLogs hands the records to a callback, which is posted with runOnUi and
            // skipped once the view is gone; a null list shows 0.
            repository.loadCallLogs(allRecs -> runOnUi(() -> {
                        if (binding == null) return;
                        int count = 0;
                        if (allRecs != null) {
                            for (var rec : allRecs) {
                                // A record counts when its direction matches the BLOCKED value,
                                // ignoring case, and its timestamp string passes isDateInPeriod
                                // for the current period.
                                if (CallDirection.BLOCKED.getValue().equalsIgnoreCase(rec.direction)
                                        && isDateInPeriod(rec.timestamp, periodIndex)) {
                                    count++;
                                }
                            }
                        }
                        binding.content.blockedCountText.setText(String.valueOf(count));
                    })
            );
        } else {
            binding.content.blockedContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Ana koruma durumunu günceller
     */
    public final void updateProtectionStatus() {
        // The setting is read at call time, and this runs only once, from onViewCreated, not on
        // period changes.
        if (ElvaLinSettings.getInstance().isRealTimeProtection()) {
            // Koruma aktif
            if (ElvaLinSettings.getInstance().isRealTimeProtection()) {
                binding.content.protectionStatusText.setText(getString(R.string.auto_protection_on));
            } else {
                binding.content.protectionStatusText.setText(getString(R.string.auto_protection_off));
                binding.content.protectionButton.setOnClickListener(v -> {
                    ElvaLinSettings.getInstance().setRealTimeProtection(true);
                    ElvaLinSettings.getInstance().saveAll();
                    binding.content.protectionStatusText.setText(getString(R.string.auto_protection_on));
                });
            }
        } else {
            // Koruma aktif değil
            binding.content.protectionStatusText.setText(getString(R.string.protection_inactive));
            binding.content.quarantineSizeText.setVisibility(View.GONE);
            binding.content.protectedHint.setVisibility(View.GONE);
            binding.content.protectionButton.setOnClickListener(v -> {
                navigate(R.id.protection_destination, popUpToOptions(R.id.protection_arg, true));
            });
        }
    }

    // Tarama geçmişini loglar (debug için)
    public final void logScans() {
        // For debugging only: writes each scan log's type, threat count and creation time to
        // logcat. The task is queued on the same executor, behind any statistics task already
        // submitted.
        if (executor == null || executor.isShutdown()) return;
        executor.execute(() -> {
            for (var scanLog : SecurityDatabase.getInstance().getScanLogTable().getAll()) {
                Log.d("StatusReportActivity", scanLog.getScanType() + " " + scanLog.getFoundThreats() + " " + scanLog.getCreationTime());
            }
        });
    }

    // Spinner: Bugün, Bu Hafta, Bu Ay, Bu Yıl
    public final void setupPeriodSpinner() {
        // The order must match periodIndex (0 today, 1 week, 2 month, 3 year), because isInPeriod
        // and updatePeriodLabel switch on the position.
        var periods = java.util.Arrays.asList(
                getResources().getString(R.string.period_today),
                getResources().getString(R.string.period_this_week),
                getResources().getString(R.string.period_this_month),
                getResources().getString(R.string.period_this_year)
        );
        var adapter = new ArrayAdapter<>(requireContext(), R.layout.spinner_item, periods);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        binding.content.periodSpinner.setAdapter(adapter);
        // Selects the argument's period, and the updatePeriodLabel call that follows labels it and
        // loads the data directly instead of waiting for the listener.
        binding.content.periodSpinner.setSelection(periodIndex);
        updatePeriodLabel();

        binding.content.periodSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // Every spinner pick stores the position and reloads both the statistics and the
                // blocked count through updatePeriodLabel.
                periodIndex = position;
                updatePeriodLabel();
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {}
        });
    }

    // Period label ve istatistikleri güncelle
    public final void updatePeriodLabel() {
        var todaySdf = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
        var today = new Date();
        // This calendar is handed to formatWeekRange, which resets it to now and finds Monday
        // itself.
        var calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        switch (periodIndex) {
            case 0:
                binding.content.periodLabel.setText(todaySdf.format(today));
                break;
            case 1:
                var weekRange = formatWeekRange(calendar);
                binding.content.periodLabel.setText(weekRange);
                break;
            case 2:
                var monthSdf = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
                binding.content.periodLabel.setText(monthSdf.format(today));
                break;
            case 3:
                var yearSdf = new SimpleDateFormat("yyyy", Locale.getDefault());
                binding.content.periodLabel.setText(yearSdf.format(today));
                break;
            // An unknown index such as -1 shows today's date as the label, but the loads that
            // follow still filter with that index and match nothing.
            default:
                binding.content.periodLabel.setText(todaySdf.format(today));
                break;
        }
        // Both loads run after the label is set, so the numbers follow the current periodIndex.
        loadStatistics();
        loadBlockedCount();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = StatusReportBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The executor is created before setupPeriodSpinner; otherwise its updatePeriodLabel call
        // would find no executor and skip the statistics. getInt gives -1 when the "selection" key
        // is missing.
        executor = Executors.newSingleThreadExecutor();
        var args = getArguments();
        periodIndex = args != null ? args.getInt("selection", -1) : -1;
        setupToolbar();
        // Required for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        setupPeriodSpinner();
        // The loads after updateProtectionStatus repeat the ones setupPeriodSpinner already
        // started, and the single-thread executor runs them in order.
        updateProtectionStatus();
        loadStatistics();
        logScans();
        loadBlockedCount();

        // Geri tuşunu özelleştir
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() { navigateUp(); }
                });
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.status_report_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.report_menu_item) {
            navigate(R.id.report_menu_destination, navOptions());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        // shutdown refuses new tasks, but tasks already queued still run; they reach runOnUi after
        // binding is nulled and return early.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
        binding = null;
        super.onDestroyView();
    }
}
