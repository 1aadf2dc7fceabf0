/*
 * Handles the per-file begin broadcast for the scan page. The file intent first updates the
 * current file, the threat state and the counters. The scanned and total counts then recompute the
 * progress percentage, and the stop button is made visible.
 */
package tr.com.pelvedor.mobilesecurity.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

public class FileBeginReceiver extends BroadcastReceiver {
    public final ScanPageFragment owner;

    public FileBeginReceiver(ScanPageFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        ScanPageFragment.handleScanIntentFor(this.owner, intent);
        if (intent != null) {
            // A missing count reads as 0, and a total of 0 makes updateProgress show 0%.
            final long current = intent.getLongExtra("scannedObjectsCount", 0);
            final long total = intent.getLongExtra("totalObjectsCount", 0);
            this.owner.runOnUi(() -> ScanPageFragment.updateProgressFromIntent(this.owner, current, total));
        }
        this.owner.runOnUi(() -> ScanPageFragment.getBinding(this.owner).actionButton.setVisibility(View.VISIBLE));
    }
}
