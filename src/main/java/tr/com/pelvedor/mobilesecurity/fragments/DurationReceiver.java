/*
 * Receives duration broadcasts and hands the string to the scan page, which stores it in its
 * duration field and redraws its counters on the UI thread.
 */
package tr.com.pelvedor.mobilesecurity.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.TextUtils2;

public class DurationReceiver extends BroadcastReceiver {
    public final ScanPageFragment owner;

    public DurationReceiver(ScanPageFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        if (intent == null) return;
        final String duration = intent.getStringExtra("duration");
        // Null intents and durations that TextUtils2 reports as empty are dropped, so the last
        // shown time stays on screen.
        if (!TextUtils2.isEmpty(duration)) {
            this.owner.runOnUi(() -> {
                ScanPageFragment.setDurationText(this.owner, duration);
                ScanPageFragment.refreshCountersFor(this.owner);
            });
        }
    }
}
