/*
 * Finds the views of layout recovery_password by id: the toolbar straight under the root, and the
 * e-mail field, its text layout and three buttons inside the form view, grouped in Form. Either
 * inflate or bind builds it.
 */
package unnamed;

import tr.com.pelvedor.mobilesecurity.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Binding of layout recovery_password: the toolbar and the e-mail form.
 */
public final class RecoveryPasswordBinding implements ViewBinding {
    public final View rootView;
    public final Toolbar toolbar;
    public final Form form;

    public static final class Form {
        public final View card;
        public final Button sendButton;
        public final Button cancelButton;
        public final Button supportButton;
        public final TextInputEditText emailInput;
        public final TextInputLayout emailLayout;

        /**
         * Searches only below the given form view, so these ids must sit inside R.id.form.
         */
        Form(View root) {
            card = root.findViewById(R.id.card);
            sendButton = root.findViewById(R.id.sendButton);
            cancelButton = root.findViewById(R.id.cancelButton);
            supportButton = root.findViewById(R.id.supportButton);
            emailInput = root.findViewById(R.id.emailInput);
            emailLayout = root.findViewById(R.id.emailLayout);
        }
    }

    private RecoveryPasswordBinding(View rootView) {
        this.rootView = rootView;
        this.toolbar = rootView.findViewById(R.id.toolbar);
        // The form view is looked up first and handed to Form as its search root.
        this.form = new Form(rootView.findViewById(R.id.form));
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static RecoveryPasswordBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching, then added by hand when asked; parent must be non-null in
        // that case.
        View root = inflater.inflate(R.layout.recovery_password, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static RecoveryPasswordBinding bind(View rootView) {
        return new RecoveryPasswordBinding(rootView);
    }
}
