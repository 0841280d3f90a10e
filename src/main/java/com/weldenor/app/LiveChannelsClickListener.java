/*
 * Routes a click on a LiveChannelsActivity view to a static handler on that activity, passing the
 * clicked view through. Action 0 calls onBackClicked, and every other value calls onSearchClicked.
 */
package com.weldenor.app;

import android.view.View;

public final class LiveChannelsClickListener implements View.OnClickListener {
    public final int action;
    public final LiveChannelsActivity activity;

    public LiveChannelsClickListener(LiveChannelsActivity liveChannelsActivity, int action) {
        this.action = action;
        this.activity = liveChannelsActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                LiveChannelsActivity.onBackClicked(this.activity, view);
                return;
            default:
                LiveChannelsActivity.onSearchClicked(this.activity, view);
                return;
        }
    }
}
