/*
 * Binds the license_key layout: the toolbar found on the root, and a nested Content that holds the
 * key input, its container and the activate and buy buttons, found inside the view with id
 * content. The lookups are unchecked, so missing views leave null fields.
 */
package unnamed;

import tr.com.pelvedor.mobilesecurity.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

/**
 * Binding of layout license_key: the toolbar and the key form.
 */
public final class LicenseKeyBinding implements ViewBinding {
    public final View rootView;
    public final Toolbar toolbar;
    public final Content content;

    public static final class Content {
        public final View inputContainer;
        public final Button activateButton;
        public final Button buyLicenseButton;
        public final EditText licenseKeyInput;

        /**
         * Searches only under the content view. The constructor passes
         * root.findViewById(R.id.content), so if that view is absent, root is null here and this
         * throws NullPointerException.
         */
        Content(View root) {
            inputContainer = root.findViewById(R.id.inputContainer);
            activateButton = root.findViewById(R.id.activateButton);
            buyLicenseButton = root.findViewById(R.id.buyLicenseButton);
            licenseKeyInput = root.findViewById(R.id.licenseKeyInput);
        }
    }

    private LicenseKeyBinding(View rootView) {
        this.rootView = rootView;
        this.toolbar = rootView.findViewById(R.id.toolbar);
        this.content = new Content(rootView.findViewById(R.id.content));
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static LicenseKeyBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout parameters. Attaching is done by addView, which needs a
        // non-null parent.
        View root = inflater.inflate(R.layout.license_key, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static LicenseKeyBinding bind(View rootView) {
        return new LicenseKeyBinding(rootView);
    }
}
