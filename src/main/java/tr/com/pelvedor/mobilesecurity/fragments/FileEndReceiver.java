/*
 * Handles the per-file end broadcast the same way as the begin receiver. File details and threat
 * state come first, then progress from the scanned and total counts, and the stop button is left
 * as it is.
 */
package tr.com.pelvedor.mobilesecurity.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FileEndReceiver extends BroadcastReceiver {
    public final ScanPageFragment owner;

    public FileEndReceiver(ScanPageFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        ScanPageFragment.handleScanIntentFor(this.owner, intent);
        if (intent != null) {
            // Both counts default to 0 when absent.
            final long current = intent.getLongExtra("scannedObjectsCount", 0);
            final long total = intent.getLongExtra("totalObjectsCount", 0);
            this.owner.runOnUi(() -> ScanPageFragment.updateProgressFromIntent(this.owner, current, total));
        }
    }
}
