/*
 * Sends the user to the store page of a fixed package and closes at once, without a layout of its
 * own.
 */
package tr.com.pelvedor.mobilesecurity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Opened from the "app locker released" notification: shows the app locker in the store.
 */
public class CustomNotificationActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String id = "tr.com.pelvedor.mobilesecurity.applocker";
        try {
            // The market scheme opens an installed store app directly.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            // Used when no installed app handles market URIs; the browser opens the same listing
            // on the web.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
        }
        // Closing right away keeps this activity off the back stack.
        finish();
    }
}
