/*
 * Caches the views of the whitelist screen: a CoordinatorLayout root with toolbar, title and two
 * selection buttons, plus a Content holder for the list, its empty view, the selection layout and
 * the clear and remove buttons. inflate builds the tree, optionally attaches it, and constructs
 * the binding directly with the cast root. Both the constructor and Content search the whole root
 * with findViewById, so each absent id leaves a null field.
 */
package unnamed;

import tr.com.pelvedor.mobilesecurity.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

public final class FragmentWhitelistBinding implements ViewBinding {
    public final CoordinatorLayout coordinatorLayout;
    public final Toolbar toolbar;
    public final TextView titleText;
    public final Button selectAllButton, clearSelectionButton;
    public final Content content;

    /**
     * Public, so an already inflated CoordinatorLayout can be bound directly; no bind method
     * exists.
     */
    public FragmentWhitelistBinding(CoordinatorLayout rootView) {
        coordinatorLayout = rootView;
        toolbar = rootView.findViewById(R.id.toolbar);
        titleText = rootView.findViewById(R.id.titleText);
        selectAllButton = rootView.findViewById(R.id.selectAllButton);
        clearSelectionButton = rootView.findViewById(R.id.clearSelectionButton);
        content = new Content(rootView);
    }

    @Override
    public CoordinatorLayout getRoot() {
        return coordinatorLayout;
    }

    public static FragmentWhitelistBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Attach is false so the parent only supplies layout params; attachToParent true needs a
        // non-null parent.
        View root = inflater.inflate(R.layout.fragment_whitelist, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // The cast throws ClassCastException unless the layout root is a CoordinatorLayout.
        return new FragmentWhitelistBinding((CoordinatorLayout) root);
    }

    /**
     * The list with its empty view and the selection actions.
     */
    public static final class Content {
        public final RecyclerView recyclerView;
        public final View emptyView, selectionLayout;
        public final Button clearButton, removeButton;

        /**
         * root is the full tree, so these lookups also reach views outside the list area.
         */
        public Content(View root) {
            recyclerView = root.findViewById(R.id.recyclerView);
            emptyView = root.findViewById(R.id.emptyView);
            selectionLayout = root.findViewById(R.id.selectionLayout);
            clearButton = root.findViewById(R.id.clearButton);
            removeButton = root.findViewById(R.id.removeButton);
        }
    }
}
