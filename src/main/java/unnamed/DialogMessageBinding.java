/*
 * Inflates the dialog_message layout and keeps direct references to its title, its message and its
 * three buttons, each looked up once at construction. The private constructor means instances come
 * only from inflate.
 */
package unnamed;

import tr.com.pelvedor.mobilesecurity.R;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

/**
 * Binding of layout dialog_message: title, message and up to three buttons.
 */
public final class DialogMessageBinding implements ViewBinding {
    public final View rootView;
    public final TextView titleText;
    public final TextView messageText;
    public final Button okButton;
    public final Button secondaryButton;
    public final Button cancelButton;

    private DialogMessageBinding(View rootView) {
        this.rootView = rootView;
        // findViewById returns null for an id the layout lacks, so any of these fields is null
        // when that view is absent from the layout.
        titleText = rootView.findViewById(R.id.titleText);
        messageText = rootView.findViewById(R.id.messageText);
        okButton = rootView.findViewById(R.id.okButton);
        secondaryButton = rootView.findViewById(R.id.secondaryButton);
        cancelButton = rootView.findViewById(R.id.cancelButton);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static DialogMessageBinding inflate(LayoutInflater inflater) {
        // With a null parent and no attachment the root comes back detached, and its layout_
        // attributes have no parent to resolve against until the caller places it, for instance as
        // a dialog's view.
        return new DialogMessageBinding(inflater.inflate(R.layout.dialog_message, null, false));
    }
}
