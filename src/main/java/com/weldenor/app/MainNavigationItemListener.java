/*
 * Acts as both the bottom navigation listener and the drawer listener for MainActivity. It returns
 * whatever the chosen static handler returns, and the Material widget uses that value to decide
 * whether to show the item as selected. Action 0 uses selectBottomNavItem, and other values use
 * navigateFromDrawer.
 */
package com.weldenor.app;

import android.view.MenuItem;

import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.navigation.NavigationView;

public final class MainNavigationItemListener implements NavigationBarView.OnItemSelectedListener, NavigationView.OnNavigationItemSelectedListener {
    public final int action;
    public final MainActivity activity;

    public MainNavigationItemListener(MainActivity mainActivity, int action) {
        this.action = action;
        this.activity = mainActivity;
    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        switch (this.action) {
            case 0:
                return MainActivity.selectBottomNavItem(this.activity, item);
            default:
                return MainActivity.navigateFromDrawer(this.activity, item);
        }
    }
}
