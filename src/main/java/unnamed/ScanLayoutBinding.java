/*
 * Holds the container and four text-and-icon rows of layout scan_layout, found by id under a
 * FrameLayout root. inflate builds the layout without a parent and hands it to bind, which looks
 * up each view through find and passes them all to the constructor. The first missing view stops
 * binding with a NullPointerException naming that view's resource.
 */
package unnamed;

import tr.com.pelvedor.mobilesecurity.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * The checks before a payment app opens: four result rows (scan_layout).
 */
public final class ScanLayoutBinding implements ViewBinding {
    public final FrameLayout rootView;
    public final LinearLayout container;
    public final TextView row1Text;
    public final ImageView row1Icon;
    public final TextView row2Text;
    public final ImageView row2Icon;
    public final TextView row3Text;
    public final ImageView row3Icon;
    public final TextView row4Text;
    public final ImageView row4Icon;

    public ScanLayoutBinding(FrameLayout rootView, LinearLayout container, TextView row1Text, ImageView row1Icon, TextView row2Text, ImageView row2Icon, TextView row3Text, ImageView row3Icon, TextView row4Text, ImageView row4Icon) {
        this.rootView = rootView;
        this.container = container;
        this.row1Text = row1Text;
        this.row1Icon = row1Icon;
        this.row2Text = row2Text;
        this.row2Icon = row2Icon;
        this.row3Text = row3Text;
        this.row3Icon = row3Icon;
        this.row4Text = row4Text;
        this.row4Icon = row4Icon;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static ScanLayoutBinding inflate(LayoutInflater inflater) {
        // No parent is given, so the root gets no layout params until it is added to some view.
        return bind(inflater.inflate(R.layout.scan_layout, null, false));
    }

    public static ScanLayoutBinding bind(View rootView) {
        // Lookups run in this order, so when several views are missing the error names the
        // container first, then row 1's text, and so on.
        LinearLayout container = find(rootView, R.id.container);
        TextView row1Text = find(rootView, R.id.row1Text);
        ImageView row1Icon = find(rootView, R.id.row1Icon);
        TextView row2Text = find(rootView, R.id.row2Text);
        ImageView row2Icon = find(rootView, R.id.row2Icon);
        TextView row3Text = find(rootView, R.id.row3Text);
        ImageView row3Icon = find(rootView, R.id.row3Icon);
        TextView row4Text = find(rootView, R.id.row4Text);
        ImageView row4Icon = find(rootView, R.id.row4Icon);
        // The root must be a FrameLayout, else the cast throws.
        return new ScanLayoutBinding((FrameLayout) rootView, container, row1Text, row1Icon, row2Text, row2Icon, row3Text, row3Icon, row4Text, row4Icon);
    }

    /**
     * A required view that is missing throws, naming the resource of that view.
     */
    private static <T extends View> T find(View rootView, int id) {
        T view = ViewBindings.findChildViewById(rootView, id);
        // The message carries the full resource name of the id, read from the root's resources.
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
        }
        return view;
    }
}
