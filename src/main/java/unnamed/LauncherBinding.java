/*
 * Binds the launcher layout's app list, empty-state text and action button to fields. bind looks
 * each view up through find, which throws on the first one missing, so a binding built by bind
 * always holds non-null views.
 */
package unnamed;

import tr.com.pelvedor.mobilesecurity.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * The secure launcher panel: the protected apps (launcher).
 */
public final class LauncherBinding implements ViewBinding {
    public final LinearLayout rootView;
    public final RecyclerView appList;
    public final TextView emptyView;
    public final Button actionButton;

    public LauncherBinding(LinearLayout rootView, RecyclerView appList, TextView emptyView, Button actionButton) {
        this.rootView = rootView;
        this.appList = appList;
        this.emptyView = emptyView;
        this.actionButton = actionButton;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static LauncherBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent, so the root is detached and its XML layout parameters are not
        // applied against a container.
        return bind(inflater.inflate(R.layout.launcher, null, false));
    }

    public static LauncherBinding bind(View rootView) {
        RecyclerView appList = find(rootView, R.id.appList);
        TextView emptyView = find(rootView, R.id.emptyView);
        Button actionButton = find(rootView, R.id.actionButton);
        // The cast comes after the lookups, so a missing view is reported before a root of the
        // wrong type.
        return new LauncherBinding((LinearLayout) rootView, appList, emptyView, actionButton);
    }

    /**
     * A required view that is missing throws, naming the resource of that view.
     */
    private static <T extends View> T find(View rootView, int id) {
        // Searches the root's children, not the root itself. A null result becomes an exception
        // whose message ends with the full resource name, in the form package:id/appList.
        T view = ViewBindings.findChildViewById(rootView, id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
        }
        return view;
    }
}
