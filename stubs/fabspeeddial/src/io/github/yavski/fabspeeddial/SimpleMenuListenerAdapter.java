/*
 * Stand-in for io.github.yavski.fabspeeddial.SimpleMenuListenerAdapter (see FabSpeedDial): a
 * MenuListener that shows the menu as it is and handles no item, for callers to override.
 */
package io.github.yavski.fabspeeddial;

import android.view.MenuItem;

import com.google.android.material.internal.NavigationMenu;

public class SimpleMenuListenerAdapter implements FabSpeedDial.MenuListener {
    @Override
    public boolean onPrepareMenu(NavigationMenu navigationMenu) {
        return true;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem menuItem) {
        return false;
    }

    @Override
    public void onMenuClosed() {
    }
}
