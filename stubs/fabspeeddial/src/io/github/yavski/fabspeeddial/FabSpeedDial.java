/*
 * Stand-in for the FabSpeedDial view of io.github.yavski:fab-speed-dial (not served by Maven
 * Central). A floating action button that, when tapped, offers the items of the menu named by the
 * layout attribute app:fabMenu: the listener may prepare the menu first (returning false shows
 * nothing), and a chosen item goes to the listener's onMenuItemSelected.
 */
package io.github.yavski.fabspeeddial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.PopupMenu;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.internal.NavigationMenu;

public class FabSpeedDial extends FrameLayout {
    private static final String RES_AUTO = "http://schemas.android.com/apk/res-auto";

    public interface MenuListener {
        boolean onPrepareMenu(NavigationMenu navigationMenu);

        boolean onMenuItemSelected(MenuItem menuItem);

        void onMenuClosed();
    }

    private final int menuRes;
    private MenuListener menuListener;
    private PopupMenu popup;

    public FabSpeedDial(Context context, AttributeSet attrs) {
        super(context, attrs);
        menuRes = attrs == null ? 0 : attrs.getAttributeResourceValue(RES_AUTO, "fabMenu", 0);
        FloatingActionButton fab = new FloatingActionButton(context);
        fab.setOnClickListener(v -> openMenu());
        addView(fab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.BOTTOM));
    }

    public void setMenuListener(MenuListener menuListener) {
        this.menuListener = menuListener;
    }

    public boolean isMenuOpen() {
        return popup != null;
    }

    public void openMenu() {
        if (menuRes == 0 || popup != null) return;
        NavigationMenu menu = new NavigationMenu(getContext());
        new MenuInflater(getContext()).inflate(menuRes, menu);
        if (menuListener != null && !menuListener.onPrepareMenu(menu)) return;
        popup = new PopupMenu(getContext(), this);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) popup.getMenu().add(item.getGroupId(), item.getItemId(), i, item.getTitle());
        }
        popup.setOnMenuItemClickListener(item -> menuListener != null && menuListener.onMenuItemSelected(item));
        popup.setOnDismissListener(p -> {
            popup = null;
            if (menuListener != null) menuListener.onMenuClosed();
        });
        popup.show();
    }

    public void closeMenu() {
        if (popup != null) popup.dismiss();
    }
}
