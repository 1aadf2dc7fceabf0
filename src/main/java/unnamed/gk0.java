package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import tr.com.pelvedor.mobilesecurity.R;

/** Binding of a section header row of CallLogAdapter (layout rule_header_item): b is its text. */
public final class gk0 implements ViewBinding {
    public final TextView rootView;
    public final TextView b;

    public gk0(TextView rootView) {
        this.rootView = rootView;
        this.b = rootView;
    }

    @Override
    public TextView getRoot() {
        return rootView;
    }

    public static gk0 c(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.rule_header_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new gk0((TextView) root);
    }
}
