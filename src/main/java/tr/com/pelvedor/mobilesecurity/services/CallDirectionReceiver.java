package tr.com.pelvedor.mobilesecurity.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Remembers whether the current call was placed from this phone: set when a call is dialled
 * (NEW_OUTGOING_CALL), cleared when the phone goes idle again.
 */
public class CallDirectionReceiver extends BroadcastReceiver {
    private static volatile boolean outgoing;

    public static boolean isOutgoing() {
        return outgoing;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            outgoing = true;
        } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())
                && TelephonyManager.EXTRA_STATE_IDLE.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
            outgoing = false;
        }
    }
}
