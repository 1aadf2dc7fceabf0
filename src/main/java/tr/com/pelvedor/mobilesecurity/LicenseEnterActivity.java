/*
 * Presents the ways to obtain a license: the login button opens LoginActivity, the license key
 * button opens BillingActivity, and the website button opens the website URL from resources in a
 * browser, while the Google Pay button only shows a toast. onCreate binds the four buttons, gives
 * the three option rows one shared background drawable and the buttons their own drawables, then
 * attaches a click handler to each. Back and the toolbar home arrow both just finish the activity.
 */
package tr.com.pelvedor.mobilesecurity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;


public class LicenseEnterActivity extends AppCompatActivity {

    public Button googlePayButton,loginButton,licenseKeyButton,websiteButton;


    @Override
    public void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license_enter);
        Toolbar toolbar=findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.home_indicator));
        }

        googlePayButton = (Button) findViewById(R.id.google_pay_button);
        loginButton = (Button)  findViewById(R.id.login_button);
        licenseKeyButton = (Button)  findViewById(R.id.license_key_button);
        websiteButton = (Button)  findViewById(R.id.website_button);



        RelativeLayout layout1=(RelativeLayout) findViewById(R.id.first_option_layout);
        // A single Drawable object is created once and set as the background of all three option
        // rows.
        Drawable drawable = AppCompatResources.getDrawable(this.getApplicationContext(), R.drawable.option_background);
        layout1.setBackground(drawable);

        RelativeLayout layout2=(RelativeLayout) findViewById(R.id.second_option_layout);
        layout2.setBackground(drawable);

        RelativeLayout layout3=(RelativeLayout) findViewById(R.id.third_option_layout);
        layout3.setBackground(drawable);

        // The website button gets its own background, while the other three buttons each get a
        // fresh instance of button_background.
        websiteButton.setBackground(AppCompatResources.getDrawable(this.getApplicationContext(), R.drawable.website_button_background));
        loginButton.setBackground(AppCompatResources.getDrawable(this.getApplicationContext(), R.drawable.button_background));
        googlePayButton.setBackground(AppCompatResources.getDrawable(this.getApplicationContext(), R.drawable.button_background));
        licenseKeyButton.setBackground(AppCompatResources.getDrawable(this.getApplicationContext(), R.drawable.button_background));

        googlePayButton.setOnClickListener(this::onGooglePayClicked);
        loginButton.setOnClickListener(this::onLoginClicked);
        licenseKeyButton.setOnClickListener(this::onLicenseKeyClicked);
        websiteButton.setOnClickListener(this::onWebsiteClicked);


    }
    /**
     * Only shows a toast. No payment or navigation happens from this button.
     */
    private void onGooglePayClicked(View view) {
        Toast.makeText(LicenseEnterActivity.this, "Google payment redirect with ", Toast.LENGTH_SHORT).show();


    }
    private void onLoginClicked(View view) {
        Intent intent = new Intent(LicenseEnterActivity.this, LoginActivity.class);
        startActivity(intent);
    }
    /**
     * The license key button leads to BillingActivity, not to a key entry screen in this class.
     */
    private void onLicenseKeyClicked(View view) {
      Intent intent = new Intent(LicenseEnterActivity.this, BillingActivity.class);
      startActivity(intent);
    }

    private void onWebsiteClicked(View view) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.website_url)));
        startActivity(browserIntent);
    }


    /**
     * Every menu item, including the home arrow, is treated as back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // finish alone returns to whatever activity is below this one in the task, which is
        // LicenseActivity when this screen is opened from its action button.
        finish();
    }

}
