/*
 * Holds typed references to the views of the app_list layout so screens reach them without
 * repeated lookups. inflate builds the view tree and hands its root to bind. bind finds each child
 * by id under that root and passes all of them to the constructor. The fields are set once. The
 * layout combines a status and scan-result area with an app-list area that has a search field, a
 * system-app switch and a count.
 */
package unnamed;

import tr.com.pelvedor.mobilesecurity.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * View binding of layout app_list.
 */
public final class AppListBinding implements ViewBinding {
    /**
     * The root must be a LinearLayout. bind casts to it, so any other root type throws
     * ClassCastException.
     */
    public final LinearLayout rootView;
    public final Toolbar toolbar;
    public final ImageView itemIcon;
    public final TextView itemNameText;
    public final TextView itemDescText;
    public final LinearLayout statusLayout;
    /**
     * Bound from the id status_icon; the field name and the id differ.
     */
    public final View statusIndicator;
    public final TextView statusTitle;
    public final TextView statusMessage;
    public final Button actionButton;
    public final ListView scanResultList;
    /**
     * Typed as a plain View, so only View methods are available without a cast.
     */
    public final View appListLayout;
    public final SearchView searchView;
    /**
     * Typed as CompoundButton, so the layout may use any switch-like or check-like widget there.
     */
    public final CompoundButton systemAppSwitch;
    public final TextView systemAppCountText;
    public final RecyclerView appRecyclerView;
    public final View emptyView;

    public AppListBinding(LinearLayout rootView, Toolbar toolbar, ImageView itemIcon, TextView itemNameText, TextView itemDescText, LinearLayout statusLayout, View statusIndicator, TextView statusTitle, TextView statusMessage, Button actionButton, ListView scanResultList, View appListLayout, SearchView searchView, CompoundButton systemAppSwitch, TextView systemAppCountText, RecyclerView appRecyclerView, View emptyView) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.itemIcon = itemIcon;
        this.itemNameText = itemNameText;
        this.itemDescText = itemDescText;
        this.statusLayout = statusLayout;
        this.statusIndicator = statusIndicator;
        this.statusTitle = statusTitle;
        this.statusMessage = statusMessage;
        this.actionButton = actionButton;
        this.scanResultList = scanResultList;
        this.appListLayout = appListLayout;
        this.searchView = searchView;
        this.systemAppSwitch = systemAppSwitch;
        this.systemAppCountText = systemAppCountText;
        this.appRecyclerView = appRecyclerView;
        this.emptyView = emptyView;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static AppListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The view is always inflated unattached, and attachment is done by hand afterwards. The
        // parent is still passed so its layout params apply to the root. With attachToParent true,
        // the parent must be non-null.
        View root = inflater.inflate(R.layout.app_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after the optional attach. Its lookups search only the root's own subtree, so
        // attaching does not change what they find.
        return bind(root);
    }

    /**
     * Expects the root of an app_list inflation. No lookup result is checked, so an id missing
     * from the layout leaves its field null.
     */
    public static AppListBinding bind(View view) {
        LinearLayout rootView = (LinearLayout) view;
        Toolbar toolbar = ViewBindings.findChildViewById(rootView, R.id.toolbar);
        ImageView itemIcon = ViewBindings.findChildViewById(rootView, R.id.itemIcon);
        TextView itemNameText = ViewBindings.findChildViewById(rootView, R.id.itemNameText);
        TextView itemDescText = ViewBindings.findChildViewById(rootView, R.id.itemDescText);
        LinearLayout statusLayout = ViewBindings.findChildViewById(rootView, R.id.statusLayout);
        View statusIndicator = ViewBindings.findChildViewById(rootView, R.id.status_icon);
        TextView statusTitle = ViewBindings.findChildViewById(rootView, R.id.statusTitle);
        TextView statusMessage = ViewBindings.findChildViewById(rootView, R.id.statusMessage);
        Button actionButton = ViewBindings.findChildViewById(rootView, R.id.actionButton);
        ListView scanResultList = ViewBindings.findChildViewById(rootView, R.id.scanResultList);
        View appListLayout = ViewBindings.findChildViewById(rootView, R.id.appListLayout);
        SearchView searchView = ViewBindings.findChildViewById(rootView, R.id.searchView);
        CompoundButton systemAppSwitch = ViewBindings.findChildViewById(rootView, R.id.systemAppSwitch);
        TextView systemAppCountText = ViewBindings.findChildViewById(rootView, R.id.systemAppCountText);
        RecyclerView appRecyclerView = ViewBindings.findChildViewById(rootView, R.id.appRecyclerView);
        View emptyView = ViewBindings.findChildViewById(rootView, R.id.emptyView);
        // The argument order must match the constructor. Neighbouring parameters share types
        // (TextView, View), so a swap would still compile and bind the wrong views.
        return new AppListBinding(rootView, toolbar, itemIcon, itemNameText, itemDescText, statusLayout, statusIndicator, statusTitle, statusMessage, actionButton, scanResultList, appListLayout, searchView, systemAppSwitch, systemAppCountText, appRecyclerView, emptyView);
    }
}
