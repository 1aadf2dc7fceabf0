/*
 * Alerts the user to a detected threat, reading every text from intent extras. isInstalledApp
 * chooses the case: true names the app and offers to uninstall it by package name, false names the
 * file and hides the second button. The primary button only closes the screen.
 */
package tr.com.pelvedor.mobilesecurity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Alert for a threat that real-time protection or an install scan found, in an app or a file.
 * An infected app can be uninstalled from here.
 */
public class RealTimeThreatDetectActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_prompt);
        Intent intent = getIntent();
        // A missing flag counts as a file threat.
        boolean installedApp = intent.getBooleanExtra("isInstalledApp", false);
        // Example: isInstalledApp true with applicationName "Foo" puts "Foo" in the message, and
        // fileName is ignored.
        String subject = installedApp ? intent.getStringExtra("applicationName") : intent.getStringExtra("fileName");
        ((TextView) findViewById(R.id.prompt_title)).setText(R.string.threat_detected_title);
        ((TextView) findViewById(R.id.prompt_message)).setText(getString(R.string.threat_detected_message,
                subject, intent.getStringExtra("threatName")));
        findViewById(R.id.prompt_primary_button).setOnClickListener(v -> finish());
        View uninstall = findViewById(R.id.prompt_secondary_button);
        if (installedApp) {
            uninstall.setOnClickListener(v -> {
                // The package is read from the intent when tapped, and the system uninstall screen
                // does the removal.
                startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + intent.getStringExtra("packageName"))));
                // Closes the alert whether or not the user then confirms the uninstall.
                finish();
            });
        } else {
            // GONE also frees the button's space in the layout, so a file threat shows only the
            // close button.
            uninstall.setVisibility(View.GONE);
        }
    }
}
