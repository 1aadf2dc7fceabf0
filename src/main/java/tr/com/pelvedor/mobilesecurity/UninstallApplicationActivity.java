/*
 * Shows a threat alert for an installed app and offers two buttons: close, or open the system
 * uninstall screen.
 */
package tr.com.pelvedor.mobilesecurity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Asks to uninstall an installed app that carries a threat (extras applicationName, packageName,
 * threatName); the uninstall itself is the system's ACTION_DELETE screen.
 */
public class UninstallApplicationActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_prompt);
        // Extras are read when needed; a missing name or threat puts null into the formatted
        // message.
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.prompt_title)).setText(R.string.threat_detected_title);
        ((TextView) findViewById(R.id.prompt_message)).setText(getString(R.string.threat_detected_message,
                intent.getStringExtra("applicationName"), intent.getStringExtra("threatName")));
        findViewById(R.id.prompt_primary_button).setOnClickListener(v -> finish());
        // The secondary button launches the uninstall dialog for the package from the intent.
        findViewById(R.id.prompt_secondary_button).setOnClickListener(v -> {
            startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + intent.getStringExtra("packageName"))));
            // Finishes straight after starting the uninstall screen, so the user comes back to
            // whatever was under this alert, not to it.
            finish();
        });
    }
}
