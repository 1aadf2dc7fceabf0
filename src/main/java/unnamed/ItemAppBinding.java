/*
 * Binds one row of the item_app layout, a LinearLayout root with an icon and a label found among
 * the root's children.
 */
package unnamed;

import tr.com.pelvedor.mobilesecurity.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * View binding of layout item_app.
 */
public final class ItemAppBinding implements ViewBinding {
    public final LinearLayout rootView;
    public final ImageView icon;
    public final TextView label;

    public ItemAppBinding(LinearLayout rootView, ImageView icon, TextView label) {
        this.rootView = rootView;
        this.icon = icon;
        this.label = label;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ItemAppBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout parameters here and attaching is done separately, so a
        // true attachToParent needs a non-null parent.
        View root = inflater.inflate(R.layout.item_app, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ItemAppBinding bind(View view) {
        // The cast throws ClassCastException if the layout's root is not a LinearLayout. The icon
        // and label are not checked and come back null when absent.
        LinearLayout rootView = (LinearLayout) view;
        ImageView icon = ViewBindings.findChildViewById(rootView, R.id.icon);
        TextView label = ViewBindings.findChildViewById(rootView, R.id.label);
        return new ItemAppBinding(rootView, icon, label);
    }
}
