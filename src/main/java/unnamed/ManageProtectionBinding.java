/*
 * Binds the manage_protection layout to fourteen child views under its FrameLayout root: a
 * toolbar, three recycler views, three containers, three empty-state texts, two progress bars and
 * two buttons. inflate builds the view and, if asked, attaches it before bind runs. bind looks
 * every view up through find, so a binding that bind returns never holds a null view.
 */
package unnamed;

import tr.com.pelvedor.mobilesecurity.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Choose the protected apps: two grids and search results (manage_protection).
 */
public final class ManageProtectionBinding implements ViewBinding {
    /**
     * Typed as FrameLayout so that getRoot returns it without a cast by the caller.
     */
    public final FrameLayout rootView;
    public final Toolbar toolbar;
    public final RecyclerView unprotectedRecyclerView;
    public final RecyclerView protectedRecyclerView;
    public final RecyclerView searchRecyclerView;
    public final LinearLayout appListsContainer;
    public final LinearLayout searchResultsContainer;
    public final TextView searchEmptyView;
    public final TextView protectedEmptyView;
    public final LinearLayout contentContainer;
    public final ProgressBar loadingProgress;
    public final ProgressBar financeCheckProgress;
    public final TextView unprotectedEmptyText;
    public final Button saveButton;
    public final ImageButton financeCheckButton;

    /**
     * Stores the views as given with no checks; only bind guarantees they are non-null.
     */
    public ManageProtectionBinding(FrameLayout rootView, Toolbar toolbar, RecyclerView unprotectedRecyclerView, RecyclerView protectedRecyclerView, RecyclerView searchRecyclerView, LinearLayout appListsContainer, LinearLayout searchResultsContainer, TextView searchEmptyView, TextView protectedEmptyView, LinearLayout contentContainer, ProgressBar loadingProgress, ProgressBar financeCheckProgress, TextView unprotectedEmptyText, Button saveButton, ImageButton financeCheckButton) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.unprotectedRecyclerView = unprotectedRecyclerView;
        this.protectedRecyclerView = protectedRecyclerView;
        this.searchRecyclerView = searchRecyclerView;
        this.appListsContainer = appListsContainer;
        this.searchResultsContainer = searchResultsContainer;
        this.searchEmptyView = searchEmptyView;
        this.protectedEmptyView = protectedEmptyView;
        this.contentContainer = contentContainer;
        this.loadingProgress = loadingProgress;
        this.financeCheckProgress = financeCheckProgress;
        this.unprotectedEmptyText = unprotectedEmptyText;
        this.saveButton = saveButton;
        this.financeCheckButton = financeCheckButton;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static ManageProtectionBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated against the parent so the root gets layout parameters from it, but the inflater
        // does not attach it. addView does that only when attachToParent is true, and then the
        // parent must not be null.
        View root = inflater.inflate(R.layout.manage_protection, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ManageProtectionBinding bind(View rootView) {
        // The lookups run in field order, so when several views are missing the exception names
        // the first one in this list, for example toolbar before saveButton.
        Toolbar toolbar = find(rootView, R.id.toolbar);
        RecyclerView unprotectedRecyclerView = find(rootView, R.id.unprotectedRecyclerView);
        RecyclerView protectedRecyclerView = find(rootView, R.id.protectedRecyclerView);
        RecyclerView searchRecyclerView = find(rootView, R.id.searchRecyclerView);
        LinearLayout appListsContainer = find(rootView, R.id.appListsContainer);
        LinearLayout searchResultsContainer = find(rootView, R.id.searchResultsContainer);
        TextView searchEmptyView = find(rootView, R.id.searchEmptyView);
        TextView protectedEmptyView = find(rootView, R.id.protectedEmptyView);
        LinearLayout contentContainer = find(rootView, R.id.contentContainer);
        ProgressBar loadingProgress = find(rootView, R.id.loadingProgress);
        ProgressBar financeCheckProgress = find(rootView, R.id.financeCheckProgress);
        TextView unprotectedEmptyText = find(rootView, R.id.unprotectedEmptyText);
        Button saveButton = find(rootView, R.id.saveButton);
        ImageButton financeCheckButton = find(rootView, R.id.financeCheckButton);
        // The root is cast last, so a layout whose root is not a FrameLayout throws
        // ClassCastException only after all views were found.
        return new ManageProtectionBinding((FrameLayout) rootView, toolbar, unprotectedRecyclerView, protectedRecyclerView, searchRecyclerView, appListsContainer, searchResultsContainer, searchEmptyView, protectedEmptyView, contentContainer, loadingProgress, financeCheckProgress, unprotectedEmptyText, saveButton, financeCheckButton);
    }

    /**
     * A required view that is missing throws, naming the resource of that view.
     */
    private static <T extends View> T find(View rootView, int id) {
        // findChildViewById looks through the root's children, so an id on the root itself is not
        // matched. A null result becomes a NullPointerException whose message carries the name
        // from getResourceName, in the form package:id/entry.
        T view = ViewBindings.findChildViewById(rootView, id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
        }
        return view;
    }
}
