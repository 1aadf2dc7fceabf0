/*
 * Summarises a finished scan from intent extras: a title for the scan type, then counts and
 * duration formatted into one message. A missing extras bundle is replaced by an empty one, so
 * every value falls back to 0.
 */
package tr.com.pelvedor.mobilesecurity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.TimeFormat;

/**
 * End-of-scan summary that ScanService opens: scan type, objects scanned, threats found, duration.
 */
public class ScanResultDialog extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_prompt);
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        int type = extras.getInt("scanType");
        // Index is min(type,3)-1, floored at 0: type 1 gives quick, 2 full, 3 custom; 0 or a
        // missing type gives quick, and 7 gives custom.
        int[] typeNames = {R.string.quick_scan, R.string.full_scan, R.string.custom_scan};
        ((TextView) findViewById(R.id.prompt_title)).setText(typeNames[Math.max(0, Math.min(type, 3) - 1)]);
        ((TextView) findViewById(R.id.prompt_message)).setText(getString(R.string.scan_result_message,
                extras.getLong("scannedObjectsCount"), extras.getLong("foundThreatsCount"),
                TimeFormat.formatDuration(extras.getInt("duration"))));
        findViewById(R.id.prompt_primary_button).setOnClickListener(v -> finish());
        // Leaves only the close button.
        findViewById(R.id.prompt_secondary_button).setVisibility(View.GONE);
    }
}
