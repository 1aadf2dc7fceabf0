package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tr.com.pelvedor.mobilesecurity.R;

/** Binding of a rule row of CallLogAdapter (layout rule_item): c is the title, b the detail line. */
public final class hk0 implements ViewBinding {
    public final LinearLayout rootView;
    public final TextView b;
    public final TextView c;

    public hk0(LinearLayout rootView, TextView b, TextView c) {
        this.rootView = rootView;
        this.b = b;
        this.c = c;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static hk0 c(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.rule_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static hk0 bind(View root) {
        int id = R.id.rule_detail;
        TextView b = ViewBindings.findChildViewById(root, id);
        if (b != null) {
            id = R.id.rule_title;
            TextView c = ViewBindings.findChildViewById(root, id);
            if (c != null) {
                return new hk0((LinearLayout) root, b, c);
            }
        }
        throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
    }
}
