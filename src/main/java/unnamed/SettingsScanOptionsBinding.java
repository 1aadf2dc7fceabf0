/*
 * Binds the settings_scan_options screen: a toolbar plus an included scan options block. The
 * included block gets its own IncludeScanOptionsBinding, so callers reach its inner views through
 * content. inflate creates the layout and calls bind, and bind also works on a root inflated
 * elsewhere.
 */
package unnamed;

import tr.com.pelvedor.mobilesecurity.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * View binding of layout settings_scan_options.
 */
public final class SettingsScanOptionsBinding implements ViewBinding {
    public final LinearLayout rootView;
    public final Toolbar toolbar;
    /**
     * Nested binding for the included layout, whose root carries the id content in this screen.
     */
    public final IncludeScanOptionsBinding content;

    public SettingsScanOptionsBinding(LinearLayout rootView, Toolbar toolbar, IncludeScanOptionsBinding content) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.content = content;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static SettingsScanOptionsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.settings_scan_options, parent, false);
        // parent must be non-null when attachToParent is true; the view is added here and nowhere
        // else.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static SettingsScanOptionsBinding bind(View view) {
        LinearLayout rootView = (LinearLayout) view;
        Toolbar toolbar = ViewBindings.findChildViewById(rootView, R.id.toolbar);
        // The view with id content is handed to IncludeScanOptionsBinding.bind, which then finds
        // the included views under it.
        IncludeScanOptionsBinding content = IncludeScanOptionsBinding.bind(ViewBindings.findChildViewById(rootView, R.id.content));
        return new SettingsScanOptionsBinding(rootView, toolbar, content);
    }
}
