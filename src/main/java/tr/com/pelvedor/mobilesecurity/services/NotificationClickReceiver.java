package tr.com.pelvedor.mobilesecurity.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tr.com.pelvedor.mobilesecurity.AppThreatListActivity;
import tr.com.pelvedor.mobilesecurity.MainContentActivity;

import unnamed.ScanManager;

public class NotificationClickReceiver extends BroadcastReceiver {

  /**
   * Starts the specified activity for this intent receiver.
   *
   * @param context  The context from which the intent is sent
   * @param activity The activity class to start
   */
  public final void launchActivity(Context context, Class activity) {
    // NEW_TASK is required when starting from a receiver's context. CLEAR_TOP with SINGLE_TOP
    // reuses an existing instance of the activity instead of stacking a new one.
    Intent intent = new Intent(context, activity)
        .addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP
        );
    context.startActivity(intent);
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // Broadcasts without a context, an intent or an action are ignored.
    if (context == null || intent == null || intent.getAction() == null) return;

    // Only react when the scan manager exists and is idle
    ScanManager sm = ScanManager.getInstance();
    if (sm == null || sm.isScanning()) return;

    // Any other action is ignored.
    switch (intent.getAction()) {
      case "tr.com.pelvedor.mobilesecurity.action.NOTIF_SERVICE_CLICK":
        launchActivity(context, MainContentActivity.class);
        break;
      case "tr.com.pelvedor.mobilesecurity.action.NOTIF_THREAT_CLICK":
        launchActivity(context, AppThreatListActivity.class);
        break;
    }
  }
}
