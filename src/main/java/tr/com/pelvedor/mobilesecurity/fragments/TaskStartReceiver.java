/*
 * Handles the task start broadcast. It marks the scan page as running so stopScan will act, adopts
 * the scan type from the intent when one is given, and refreshes the type title on the UI thread.
 */
package tr.com.pelvedor.mobilesecurity.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TaskStartReceiver extends BroadcastReceiver {
    public final ScanPageFragment owner;

    public TaskStartReceiver(ScanPageFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        ScanPageFragment.setScanning(this.owner, true);
        if (intent != null) {
            ScanPageFragment scanPageFragment = owner;
            // An absent scanType extra keeps the current type.
            ScanPageFragment.setScanType(scanPageFragment, intent.getIntExtra("scanType", ScanPageFragment.getScanType(scanPageFragment)));
        }
        this.owner.runOnUi(() -> ScanPageFragment.refreshStatusFor(TaskStartReceiver.this.owner));
    }
}
