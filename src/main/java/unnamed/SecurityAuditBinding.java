/*
 * Gives the security_audit screen's views as typed fields: a toolbar, two RecyclerViews for device
 * and app items, a loading view, a content view and a website link text. There is only the
 * three-argument inflate, so callers always pass a parent, which may be null when attachToParent
 * is false. bind takes a root inflated elsewhere, and that root must be a FrameLayout.
 */
package unnamed;

import tr.com.pelvedor.mobilesecurity.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * View binding of layout security_audit.
 */
public final class SecurityAuditBinding implements ViewBinding {
    public final FrameLayout rootView;
    public final Toolbar toolbar;
    public final RecyclerView deviceRecycler;
    public final RecyclerView appRecycler;
    /**
     * loadingView and contentView are typed as plain Views, so only View methods such as
     * visibility changes are available without a cast.
     */
    public final View loadingView;
    public final View contentView;
    public final TextView websiteLink;

    public SecurityAuditBinding(FrameLayout rootView, Toolbar toolbar, RecyclerView deviceRecycler, RecyclerView appRecycler, View loadingView, View contentView, TextView websiteLink) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.deviceRecycler = deviceRecycler;
        this.appRecycler = appRecycler;
        this.loadingView = loadingView;
        this.contentView = contentView;
        this.websiteLink = websiteLink;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static SecurityAuditBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated with attach set to false so that the explicit addView below is the only place
        // the view is added; parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.security_audit, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static SecurityAuditBinding bind(View view) {
        // Throws ClassCastException if the root is not a FrameLayout; each lookup below gives null
        // for an id that is not found.
        FrameLayout rootView = (FrameLayout) view;
        Toolbar toolbar = ViewBindings.findChildViewById(rootView, R.id.toolbar);
        RecyclerView deviceRecycler = ViewBindings.findChildViewById(rootView, R.id.deviceRecycler);
        RecyclerView appRecycler = ViewBindings.findChildViewById(rootView, R.id.appRecycler);
        View loadingView = ViewBindings.findChildViewById(rootView, R.id.loadingView);
        View contentView = ViewBindings.findChildViewById(rootView, R.id.contentView);
        TextView websiteLink = ViewBindings.findChildViewById(rootView, R.id.websiteLink);
        return new SecurityAuditBinding(rootView, toolbar, deviceRecycler, appRecycler, loadingView, contentView, websiteLink);
    }
}
