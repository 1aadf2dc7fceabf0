/*
 * Binds the payment_protection layout under its FrameLayout root: the toolbar, the protected-apps
 * recycler with its empty text, the content layout, a progress bar, and the add-apps and
 * learn-more buttons. Every lookup goes through find, so bind either returns a binding holding all
 * seven views or throws.
 */
package unnamed;

import tr.com.pelvedor.mobilesecurity.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Payment protection screen: the protected apps (payment_protection).
 */
public final class PaymentProtectionBinding implements ViewBinding {
    public final FrameLayout rootView;
    public final Toolbar toolbar;
    public final RecyclerView appsRecycler;
    public final TextView emptyStateView;
    public final LinearLayout contentLayout;
    public final ProgressBar progressBar;
    public final Button addAppsButton;
    public final Button learnMoreButton;

    public PaymentProtectionBinding(FrameLayout rootView, Toolbar toolbar, RecyclerView appsRecycler, TextView emptyStateView, LinearLayout contentLayout, ProgressBar progressBar, Button addAppsButton, Button learnMoreButton) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.appsRecycler = appsRecycler;
        this.emptyStateView = emptyStateView;
        this.contentLayout = contentLayout;
        this.progressBar = progressBar;
        this.addAppsButton = addAppsButton;
        this.learnMoreButton = learnMoreButton;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static PaymentProtectionBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The inflater only uses the parent for layout parameters. addView attaches the root when
        // attachToParent is true, which needs a non-null parent.
        View root = inflater.inflate(R.layout.payment_protection, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static PaymentProtectionBinding bind(View rootView) {
        // The lookups follow field order, so with several views missing the message names the
        // earliest one, such as toolbar.
        Toolbar toolbar = find(rootView, R.id.toolbar);
        RecyclerView appsRecycler = find(rootView, R.id.appsRecycler);
        TextView emptyStateView = find(rootView, R.id.emptyStateView);
        LinearLayout contentLayout = find(rootView, R.id.contentLayout);
        ProgressBar progressBar = find(rootView, R.id.progressBar);
        Button addAppsButton = find(rootView, R.id.addAppsButton);
        Button learnMoreButton = find(rootView, R.id.learnMoreButton);
        // A root that is not a FrameLayout throws ClassCastException here, after all the lookups
        // succeed.
        return new PaymentProtectionBinding((FrameLayout) rootView, toolbar, appsRecycler, emptyStateView, contentLayout, progressBar, addAppsButton, learnMoreButton);
    }

    /**
     * A required view that is missing throws, naming the resource of that view.
     */
    private static <T extends View> T find(View rootView, int id) {
        // Searches the root's children, not the root. A missing view throws NullPointerException
        // with the full resource name from getResourceName, in the form package:id/entry.
        T view = ViewBindings.findChildViewById(rootView, id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
        }
        return view;
    }
}
