/*
 * Builds a modal loading dialog in code, shows it at once and returns it so the caller can dismiss
 * it when the work ends; showProgress is just another name for showLoading.
 */
package unnamed;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * Loading dialogs: a spinner with a message that the user cannot dismiss.
 */
public final class DialogFactory {
    public static AlertDialog showLoading(Activity activity, String message) {
        // Converts 16 dp to pixels with the screen density and truncates the result. At density
        // 2.75 this gives 44 px, which is used as the outer padding and as the gap before the
        // text.
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(activity);
        layout.setPadding(pad, pad, pad, pad);
        // A LinearLayout is horizontal by default, so the spinner sits to the left of the message.
        layout.addView(new ProgressBar(activity));
        TextView text = new TextView(activity);
        text.setText(message);
        text.setPadding(pad, 0, 0, 0);
        layout.addView(text);
        // The dialog is not cancelable, so back presses and outside taps leave it open and every
        // caller must dismiss the returned dialog itself.
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(layout).setCancelable(false).create();
        dialog.show();
        return dialog;
    }

    public static AlertDialog showProgress(Activity activity, String message) {
        return showLoading(activity, message);
    }
}
