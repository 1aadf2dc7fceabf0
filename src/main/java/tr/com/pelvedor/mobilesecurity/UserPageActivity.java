/*
 * Account page that reads login and license values from the shared PreferenceManager singleton. It
 * shows either a signed-in view with the user's name and initial, or a guest view with a login
 * entry. onCreate binds the views, may schedule a license sync, then wires the click handlers.
 * refreshUi is the one place that maps the stored token, username, licensed flag and expiry onto
 * view visibility and text, and it runs again after logout and on every resume. Back and toolbar
 * navigation both return to MainContentActivity and close this screen.
 */
package tr.com.pelvedor.mobilesecurity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.card.MaterialCardView;

import java.util.Date;

import app.core.TextAndTimeUtils;
import unnamed.PreferenceManager;
import unnamed.SyncRequest;
import unnamed.SyncScheduler;

/**
 * Class name: UserPageActivity
 */
public class UserPageActivity extends AppCompatActivity {

    // gui elements
    public MaterialCardView avatarCard;
    public TextView initialText;
    public TextView guestHintText;
    public TextView headerText;
    public TextView userNameText;
    public TextView buyLicenseButton;
    public View loginButton;
    public View settingsButton;
    public View licenseButton;
    public View aboutButton;
    public View websiteButton;
    public View logoutLayout;
    public View licenseInfoLayout;
    public TextView remainingDaysText;

    // business logic
    public boolean loggedIn;

    /**
     * Opens the main content activity.
     */
    public void openMainContent() {
        Intent intent = new Intent(this, MainContentActivity.class);
        // With CLEAR_TOP, a MainContentActivity already in the task is brought forward and the
        // activities above it are removed, so going back does not stack a fresh copy on top of
        // this page.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * On back pressed.
     */
    @Override
    public void onBackPressed() {
        // Back never returns to whatever screen opened this one; it always routes to the main
        // content activity.
        openMainContent();
    }

    /**
     * On create.
     *
     * @param savedInstanceState the saved instance state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userpage);

        Toolbar toolbar = findViewById(R.id.customToolbar);
        // The toolbar must be installed before getSupportActionBar is read below, otherwise that
        // call returns null and the back arrow setup is skipped.
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_backbutton));
        }

        // These fields must be bound before syncLicense and refreshUi run, because refreshUi
        // dereferences them directly.
        this.avatarCard = findViewById(R.id.avatarLayout);
        this.initialText = findViewById(R.id.initialsText);
        this.guestHintText = findViewById(R.id.guestText);
        this.headerText = findViewById(R.id.welcomeHeaderNotifText);
        this.userNameText = findViewById(R.id.usernameText);
        this.loginButton = findViewById(R.id.loginLayout);
        this.licenseInfoLayout = findViewById(R.id.buyLicenseLayout);
        this.remainingDaysText = findViewById(R.id.buyLicenseText);
        this.logoutLayout = findViewById(R.id.logoutLayout);
        this.buyLicenseButton = findViewById(R.id.buyLicense);

        // change backgrounds
        RelativeLayout logout = findViewById(R.id.logoutLayout);
        Drawable dr = AppCompatResources.getDrawable(this.getApplicationContext(), R.drawable.settings_option_shape);
        logout.setBackground(dr);

        RelativeLayout login = findViewById(R.id.loginLayout);
        login.setBackground(dr);

        RelativeLayout settingsGroup = findViewById(R.id.settingsGroupLayout);
        Drawable dr2 = AppCompatResources.getDrawable(this.getApplicationContext(), R.drawable.settings_group_shape);
        settingsGroup.setBackground(dr2);

        // syncLicense itself ends with refreshUi, so the page is refreshed twice during creation,
        // and onResume refreshes it once more right after.
        syncLicense();
        refreshUi();

        logoutLayout.setOnClickListener(v -> onLogoutClicked(v));
        buyLicenseButton.setOnClickListener(v -> onBuyLicenseClicked(v));
        loginButton.setOnClickListener(v -> onLoginClicked(v));

        settingsButton = findViewById(R.id.settingsLayout);
        settingsButton.setOnClickListener(v -> onSettingsClicked(v));

        licenseButton = findViewById(R.id.licenseLayout);
        licenseButton.setOnClickListener(v -> onLicenseClicked(v));

        aboutButton = findViewById(R.id.aboutLayout);
        aboutButton.setOnClickListener(v -> onAboutClicked(v));

        websiteButton = findViewById(R.id.websiteLayout);
        websiteButton.setOnClickListener(v -> onWebsiteClicked(v));
    }

    /**
     * On options item selected.
     *
     * @param item the item
     *
     * @return the boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, not only the home arrow, leads to openMainContent, which finishes this
        // activity.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /**
     * On resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Returning from LoginActivity or the settings screens comes through here, so state
        // changed there becomes visible without recreating the page.
        refreshUi();
    }

    public final void onAboutClicked(View view) {
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
    }

    public final void onWebsiteClicked(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.website_url)));
        startActivity(intent);
    }

    /**
     * On buy license clicked
     *
     * @param view the view
     */
    private void onBuyLicenseClicked(View view) {
        Toast.makeText(UserPageActivity.this, "Buy license Action", Toast.LENGTH_SHORT).show();
    }

    private void onLoginClicked(View view) {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * On settings clicked
     *
     * @param view the view
     */
    private void onSettingsClicked(View view) {
        Intent intent = new Intent(this, SettingsUpdateActivity.class);
        startActivity(intent);
    }

    /**
     * On license clicked
     *
     * @param view the view
     */
    private void onLicenseClicked(View view) {
        Intent intent = new Intent(this, LicenseActivity.class);
        startActivity(intent);
        // Unlike the other navigation handlers, this one closes the user page, so leaving the
        // license screen does not come back here.
        finish();
    }

    /**
     * On logout clicked
     *
     * @param view the view
     */
    private void onLogoutClicked(View view) {
        // Clearing the token and username is enough for refreshUi to switch to the guest view,
        // since either one being empty counts as logged out.
        PreferenceManager.getInstance().setToken("");
        PreferenceManager.getInstance().setUsername("");

        boolean deviceId_is_empty = TextAndTimeUtils.isEmpty(PreferenceManager.getInstance().getDeviceId());
        // License data is reset only when a device id is stored; with an empty device id the
        // licensed flag and expiry are left as they were, so the license row can still show after
        // logout.
        if (!deviceId_is_empty) {
            // clear data on logout
            PreferenceManager.getInstance().setDeviceId("");
            PreferenceManager.getInstance().setLicensed(false);
            PreferenceManager.getInstance().setLicenseExpiry(0L);
        }

        // Changes are persisted in one save call after all the setters, before the view is
        // redrawn.
        PreferenceManager.getInstance().save();

        refreshUi();
    }

    public final void syncLicense() {
        boolean isLicensed = PreferenceManager.getInstance().isLicensed();
        boolean deviceId_is_empty = TextAndTimeUtils.isEmpty(PreferenceManager.getInstance().getDeviceId());

        // A sync request is scheduled only when both conditions hold; an unlicensed or device-less
        // install goes straight to refreshing the page.
        if (isLicensed && !deviceId_is_empty) {
            String sessionKey = PreferenceManager.getInstance().getSessionKey();
            SyncScheduler.schedule(this,
                new SyncRequest(PreferenceManager.getInstance().getDeviceId(), sessionKey), true);
        }

        // refresh the page
        refreshUi();
    }

    private void refreshUi() {
        boolean username_is_empty = TextAndTimeUtils.isEmpty(PreferenceManager.getInstance().getUsername());
        boolean token_is_empty = TextAndTimeUtils.isEmpty(PreferenceManager.getInstance().getToken());

        // Logged in means both token and username are non-empty; for example, a stored token with
        // an empty username still shows the guest view.
        loggedIn = true;
        if (token_is_empty || username_is_empty) {
            loggedIn = false;
        }

        if (loggedIn) {
            this.avatarCard.setVisibility(View.VISIBLE);
            this.guestHintText.setVisibility(View.INVISIBLE);
            this.userNameText.setVisibility(View.VISIBLE);
            this.loginButton.setVisibility(View.INVISIBLE);
            this.logoutLayout.setVisibility(View.VISIBLE);

            // cache preferences from preferences storage
            String username = PreferenceManager.getInstance().getUsername();
            // substring(0, 1) below needs at least one character, so this check keeps an empty
            // username from reaching it.
            if (!TextAndTimeUtils.isEmpty(username)) {

                // set username
                userNameText.setText(username);

                // separate first letter from username string
                String firstLetter = username.substring(0, 1);
                // For a username such as "alice", the avatar shows "A".
                firstLetter = firstLetter.toUpperCase();

                // set first letter to avatar
                this.initialText.setText(firstLetter);
            }
        }
        else {
            this.avatarCard.setVisibility(View.INVISIBLE);
            this.guestHintText.setVisibility(View.VISIBLE);
            this.userNameText.setVisibility(View.INVISIBLE);
            this.loginButton.setVisibility(View.VISIBLE);
            this.logoutLayout.setVisibility(View.INVISIBLE);
        }

        boolean isLicensed = PreferenceManager.getInstance().isLicensed();
        if (isLicensed) {
            try {
                Date dt = new Date();
                Date licenseTime = new Date(PreferenceManager.getInstance().getLicenseExpiry());

                // The divisor is 86,400,000 ms per day and integer division truncates toward zero.
                // An expiry 3 days and 12 hours ahead (302,400,000 ms) shows 3, an expiry less
                // than a day ahead shows 0, and a past expiry gives zero or a negative count.
                long remainingDays = (licenseTime.getTime() - dt.getTime()) / (1000 * 24 * 3600);

                this.licenseInfoLayout.setVisibility(View.VISIBLE);
                this.remainingDaysText.setText(getResources().getString(R.string.remaining_days, remainingDays));
            }
            catch (Exception ex) {
                // On any exception the error is only logged, and the license row keeps whatever
                // visibility and text it already had.
                Log.d("C-Prot_UserPage", "License time error: " + ex.getMessage());
            }
        }
        else {
            // GONE removes the license row from the layout entirely, unlike the INVISIBLE toggles
            // above, which keep their space.
            this.licenseInfoLayout.setVisibility(View.GONE);
        }
    }

}
