/*
 * Builds a statistics report for one period: today, this week, this month or this year. The period
 * comes from the "selection" extra or the spinner. loadReportData reads every scan log, quarantine
 * row and visible whitelist row, keeps those whose timestamps pass isInPeriod, and writes counts
 * and maxima into text views. A spinner change runs updateReportTitle, which sets the date heading
 * and reloads the data. The action area depends on license and protection state, and back or
 * toolbar navigation always returns to the main content screen.
 */
package tr.com.pelvedor.mobilesecurity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.PreferenceManager;
import unnamed.ProcessInfo;
import unnamed.ScanLog;
import unnamed.SecurityDatabase;
import unnamed.ThreatRecord;

public class StatusReportActivity extends AppCompatActivity {

    public TextView dateText;
    public TextView actionText;
    public TextView durationText;
    public TextView detailText;
    public TextView scanCountText;
    public TextView safeCountText;
    public TextView quarantinedCountText;
    public TextView deletedCountText;
    public TextView threatSizeText;
    public TextView maxDurationText;
    public TextView appCountText;
    public TextView otherCountText;
    public TextView remainingText;
    public View actionView;
    public Spinner periodSpinner;
    /**
     * 0 means day, 1 week, 2 month and 3 year, matching the spinner order. The default -1 matches
     * no record, so every count is zero.
     */
    public int selectedPeriod;

    /**
     * Reloads all tables on every call. Scan types 1 to 3 each add to their own counter and to
     * scanCount. Type 4 adds to totalDuration only. The two maxima are taken over every in-period
     * log, whatever its type.
     */
    private void loadReportData() {
        List appRecords = SecurityDatabase.getInstance().getQuarantineTable().getAll();
        List entryRecords = SecurityDatabase.getInstance().getWhitelistTable().listVisible();
        long totalDuration = 0L;
        long maxThreatScanned = 0L;
        long maxScanDuration = 0L;
        int safeCount = 0;
        int scanCount = 0;
        int quarantinedCount = 0;
        int deletedCount = 0;

        for (ScanLog scanRecord : SecurityDatabase.getInstance().getScanLogTable().getAll()) {
            if (isInPeriod(scanRecord.getCreationTime(), this.selectedPeriod)) {
                switch (scanRecord.getScanType()) {
                    case 1:
                        ++safeCount;
                        ++scanCount;
                        break;
                    case 2:
                        ++quarantinedCount;
                        ++scanCount;
                        break;
                    case 3:
                        ++deletedCount;
                        ++scanCount;
                        break;
                    case 4:
                        // For example, two type-4 logs with values 3 and 5 give durationText "8".
                        totalDuration += scanRecord.getFoundThreats();
                        break;
                }

                // Tracks the largest file count, which is shown in threatSizeText.
                if (scanRecord.getFilesCount() > maxThreatScanned) {
                    maxThreatScanned = scanRecord.getFilesCount();
                }

                if (scanRecord.getFoundThreats() > maxScanDuration) {
                    maxScanDuration = scanRecord.getFoundThreats();
                }
            }
        }

        int appCount = 0;
        // This is an unchecked cast: each quarantine row must be a ProcessInfo, or iteration
        // throws ClassCastException.
        for (ProcessInfo appRecord : (List<ProcessInfo>) appRecords) {
            if (isInPeriod(appRecord.getTimestamp(), this.selectedPeriod)) {
                ++appCount;
            }
        }

        int otherCount = 0;
        // Each visible whitelist row must likewise be a ThreatRecord.
        for (ThreatRecord entryRecord : (List<ThreatRecord>) entryRecords) {
            if (isInPeriod(entryRecord.getTimestamp(), this.selectedPeriod)) {
                ++otherCount;
            }
        }

        this.safeCountText.setText(String.valueOf(safeCount));
        this.quarantinedCountText.setText(String.valueOf(quarantinedCount));
        this.deletedCountText.setText(String.valueOf(deletedCount));
        this.scanCountText.setText(String.valueOf(scanCount));
        this.threatSizeText.setText(String.valueOf(maxThreatScanned));
        this.maxDurationText.setText(String.valueOf(maxScanDuration));
        this.appCountText.setText(String.valueOf(appCount));
        this.otherCountText.setText(String.valueOf(otherCount));
        // May be negative. For example, a maximum of 5 with 2 apps and 1 other record shows "2".
        this.remainingText.setText(String.valueOf(maxScanDuration - (appCount + otherCount)));
        this.durationText.setText(String.valueOf(totalDuration));
    }

    /**
     * Overwrites the given calendar with the current time and moves it. Sunday moves back 6 days;
     * any other day moves back to Monday, so Wednesday goes back 2.
     */
    public static String formatWeekRange(Calendar calendar) {
        calendar.setTime(new Date());
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int daysToSubtract = dayOfWeek == Calendar.SUNDAY ? -6 : Calendar.MONDAY - dayOfWeek;
        calendar.add(Calendar.DAY_OF_YEAR, daysToSubtract);
        Date startDate = calendar.getTime();
        // Adding 6 days to the Monday start gives the Sunday end.
        calendar.add(Calendar.DAY_OF_YEAR, 6);
        Date endDate = calendar.getTime();
        // Uses the default locale, so the month abbreviation follows device settings.
        DateFormat format = new SimpleDateFormat("dd MMM");
        String startStr = format.format(startDate);
        String endStr = format.format(endDate);
        // With "dd MMM", characters 3 to 6 hold the month abbreviation. When both ends share a
        // month, the start keeps only its day: "03 Mar - 09 Mar" becomes "03 - 09 Mar", while "28
        // Apr - 04 May" stays whole.
        if (startStr.substring(3, 6).equals(endStr.substring(3, 6))) {
            startStr = startStr.substring(0, 2);
        }

        return startStr + " - " + endStr;
    }

    /**
     * 0 means same day, 1 same Monday-first week of year, 2 same month, 3 same year, each within
     * the current year; any other period, including the -1 default, matches nothing. date must not
     * be null.
     */
    public static boolean isInPeriod(Date date, int periodType) {
        Calendar now = Calendar.getInstance();
        // Both calendars use Monday as the first day, so their WEEK_OF_YEAR values are computed
        // the same way.
        now.setFirstDayOfWeek(Calendar.MONDAY);
        int currentDayOfYear = now.get(Calendar.DAY_OF_YEAR);
        int currentWeekOfYear = now.get(Calendar.WEEK_OF_YEAR);
        int currentMonth = now.get(Calendar.MONTH);
        int currentYear = now.get(Calendar.YEAR);
        Calendar target = Calendar.getInstance();
        target.setFirstDayOfWeek(Calendar.MONDAY);
        target.setTime(date);
        int targetDayOfYear = target.get(Calendar.DAY_OF_YEAR);
        int targetWeekOfYear = target.get(Calendar.WEEK_OF_YEAR);
        int targetMonth = target.get(Calendar.MONTH);
        int targetYear = target.get(Calendar.YEAR);
        switch (periodType) {
            case 0:
                // Day of year alone repeats every year, so the year must also match.
                return currentDayOfYear == targetDayOfYear && currentYear == targetYear;
            case 1:
                return currentWeekOfYear == targetWeekOfYear && currentYear == targetYear;
            case 2:
                return currentMonth == targetMonth && currentYear == targetYear;
            case 3:
                return currentYear == targetYear;
            default:
                return false;
        }
    }

    private void onToolbarNavigate(View view) {
        this.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back always opens the main content screen and finishes, instead of returning to the
        // previous screen.
        Intent intent = new Intent(this.getApplicationContext(), MainContentActivity.class);
        this.startActivity(intent);
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setBackgroundDrawableResource(R.drawable.report_background);
        this.setContentView(R.layout.activity_status_report);
        // A missing extra gives -1, which selects no period.
        this.selectedPeriod = this.getIntent().getIntExtra("selection", -1);
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.dateText = (TextView) this.findViewById(R.id.date_text);
        this.actionText = (TextView) this.findViewById(R.id.action_text);
        this.durationText = (TextView) this.findViewById(R.id.duration_text);
        this.detailText = (TextView) this.findViewById(R.id.detail_text);
        this.scanCountText = (TextView) this.findViewById(R.id.scan_count_text);
        this.safeCountText = (TextView) this.findViewById(R.id.safe_count_text);
        this.quarantinedCountText = (TextView) this.findViewById(R.id.quarantined_count_text);
        this.deletedCountText = (TextView) this.findViewById(R.id.deleted_count_text);
        this.threatSizeText = (TextView) this.findViewById(R.id.threat_size_text);
        this.maxDurationText = (TextView) this.findViewById(R.id.max_duration_text);
        this.appCountText = (TextView) this.findViewById(R.id.app_count_text);
        this.otherCountText = (TextView) this.findViewById(R.id.other_count_text);
        this.remainingText = (TextView) this.findViewById(R.id.remaining_text);
        this.actionView = this.findViewById(R.id.action_view);
        this.periodSpinner = (Spinner) this.findViewById(R.id.period_spinner);
        toolbar.setNavigationOnClickListener(this::onToolbarNavigate);
        // These calls need the views found above. With -1, updateReportTitle does nothing, so
        // loadReportData here still fills every view, with zeros.
        this.setupSpinner();
        this.updateActionButton();
        this.loadReportData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.status_report, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_profile) {
            this.startActivity(new Intent(this, UserPageActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Turns protection on and updates the label. The click listener stays attached, so later
     * clicks repeat this.
     */
    public final void onUnlockClick(View view) {
        PreferenceManager.getInstance().setProtectionEnabled(true);
        actionText.setText(getString(R.string.protection_enabled));
    }

    public final void onLicenseClick(View view) {
        startActivity(new Intent(this, LicenseActivity.class));
        finish();
    }

    /**
     * There are three cases: licensed and protected shows status only; licensed but unprotected
     * offers to enable protection; unlicensed hides the duration and detail views and links to the
     * license screen.
     */
    public final void updateActionButton() {
        if (PreferenceManager.getInstance().isLicensed()) {
            if (PreferenceManager.getInstance().isProtectionEnabled()) {
                actionText.setText(getString(R.string.protection_enabled));
            } else {
                actionText.setText(getString(R.string.enable_protection));
                actionView.setOnClickListener(this::onUnlockClick);
            }
        } else {
            actionText.setText(getString(R.string.get_license));
            durationText.setVisibility(View.GONE);
            detailText.setVisibility(View.GONE);
            actionView.setOnClickListener(this::onLicenseClick);
        }
    }

    public final void setupSpinner() {
        List items = Arrays.asList(
                getResources().getString(R.string.period_today),
                getResources().getString(R.string.period_week),
                getResources().getString(R.string.period_month),
                getResources().getString(R.string.period_year)
        );

        ArrayAdapter adapter = new ArrayAdapter<>(
                this, R.layout.spinner_item, items);
        adapter.setDropDownViewResource(
                R.layout.spinner_dropdown_item);
        periodSpinner.setAdapter(adapter);
        // updateReportTitle is called directly here because the listener is attached only after
        // the initial selection.
        periodSpinner.setSelection(selectedPeriod);
        updateReportTitle();
        periodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView parent, View view, int position, long id) {
                // Spinner positions follow the order of items, so they map straight onto the
                // period codes in isInPeriod.
                selectedPeriod = position;
                updateReportTitle();
            }

            @Override
            public void onNothingSelected(AdapterView parent) {
            }
        });
    }

    /**
     * Sets the heading for the current period and reloads the counts. Any value outside 0 to 3
     * leaves both unchanged.
     */
    public final void updateReportTitle() {
        String today = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault()).format(new Date());
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        String dateLabel;

        switch (this.selectedPeriod) {
            case 0:
                this.dateText.setText(today);
                loadReportData();
                break;
            case 1:
                // formatWeekRange resets the calendar to the current date itself and returns the
                // Monday-to-Sunday range.
                String weekRange = formatWeekRange(calendar);
                this.dateText.setText(weekRange);
                loadReportData();
                break;
            case 2:
                dateLabel = new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(new Date());
                this.dateText.setText(dateLabel);
                loadReportData();
                break;
            case 3:
                dateLabel = new SimpleDateFormat("yyyy", Locale.getDefault()).format(new Date());
                this.dateText.setText(dateLabel);
                loadReportData();
        }

    }
}
