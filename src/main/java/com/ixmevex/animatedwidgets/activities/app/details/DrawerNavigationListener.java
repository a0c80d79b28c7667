/*
 * Stores a DrawerCloseAction as the fragment's pending action and closes the drawers. The item is
 * handled only once the fragment's drawer listener sees the drawer nearly or fully closed.
 */
package com.ixmevex.animatedwidgets.activities.app.details;

import android.support.design.widget.NavigationView;
import android.view.MenuItem;

final class DrawerNavigationListener implements NavigationView.OnNavigationItemSelectedListener {

    final WeatherDetailsFragment fragment;

    DrawerNavigationListener(WeatherDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onNavigationItemSelected(final MenuItem menuItem) {
        fragment.pendingDrawerAction = new DrawerCloseAction(this, menuItem);
        fragment.drawerLayout.closeDrawers();
        return true;
    }
}
