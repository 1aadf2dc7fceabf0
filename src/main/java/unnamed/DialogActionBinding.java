/*
 * Holds a generic action dialog's title, message and two buttons, found once in an inflated
 * dialog_action layout. findViewById leaves a field null when its id is missing. inflate uses no
 * parent, so the root's own layout_ attributes are not applied at inflation.
 */
package unnamed;

import tr.com.pelvedor.mobilesecurity.R;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

public final class DialogActionBinding implements ViewBinding {
    public final View rootView;
    public final TextView titleText, messageText;
    public final Button confirmButton, cancelButton;

    public DialogActionBinding(View rootView) {
        this.rootView = rootView;
        titleText = rootView.findViewById(R.id.titleText);
        messageText = rootView.findViewById(R.id.messageText);
        confirmButton = rootView.findViewById(R.id.confirmButton);
        cancelButton = rootView.findViewById(R.id.cancelButton);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static DialogActionBinding inflate(LayoutInflater inflater) {
        return new DialogActionBinding(inflater.inflate(R.layout.dialog_action, null, false));
    }
}
