/*
 * Wraps the inflated installed_application_scan layout and looks up its progress view, two texts,
 * button and icon once, so callers reach them through fields. The lookups use findViewById with no
 * checks, so a view missing from the layout leaves its field null instead of failing.
 */
package unnamed;

import tr.com.pelvedor.mobilesecurity.R;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

public final class InstalledApplicationScanBinding implements ViewBinding {
    public final View rootView;
    public final View progressView;
    public final TextView statusText, appNameText;
    public final Button actionButton;
    public final ImageView appIcon;

    public InstalledApplicationScanBinding(View rootView) {
        this.rootView = rootView;
        progressView = rootView.findViewById(R.id.progressView);
        statusText = rootView.findViewById(R.id.statusText);
        appNameText = rootView.findViewById(R.id.appNameText);
        actionButton = rootView.findViewById(R.id.actionButton);
        appIcon = rootView.findViewById(R.id.appIcon);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static InstalledApplicationScanBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent, so the root is not attached and its layout parameters are not
        // resolved against any container.
        return new InstalledApplicationScanBinding(inflater.inflate(R.layout.installed_application_scan, null, false));
    }
}
