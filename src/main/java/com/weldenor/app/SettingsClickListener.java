/*
 * Routes clicks on SettingsActivity views to its static handlers, passing the stored activity and
 * the clicked view. Action 0 calls handleBackClick, 1 calls handleLanguageClick, and 2 or any
 * other value calls handleClearCacheClick.
 */
package com.weldenor.app;

import android.view.View;

public final class SettingsClickListener implements View.OnClickListener {
    public final int action;
    public final SettingsActivity activity;

    public SettingsClickListener(SettingsActivity settingsActivity, int action) {
        this.action = action;
        this.activity = settingsActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                SettingsActivity.handleBackClick(this.activity, view);
                return;
            case 1:
                SettingsActivity.handleLanguageClick(this.activity, view);
                return;
            default:
                SettingsActivity.handleClearCacheClick(this.activity, view);
                return;
        }
    }
}
