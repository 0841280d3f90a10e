/*
 * Forwards clicks on a MovieDetailsActivity's views to its static handlers, so one listener class
 * covers three buttons. The action stored at construction picks the handler: 0 calls
 * handleBackClick, 1 calls handleExpandClick, and any other value calls handlePlayClick. Each
 * handler receives the activity and the clicked view.
 */
package com.weldenor.app;

import android.view.View;

public final class MovieDetailsClickListener implements View.OnClickListener {
    public final int action;
    public final MovieDetailsActivity activity;

    public MovieDetailsClickListener(MovieDetailsActivity movieDetailsActivity, int action) {
        this.action = action;
        this.activity = movieDetailsActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                MovieDetailsActivity.handleBackClick(this.activity, view);
                return;
            case 1:
                MovieDetailsActivity.handleExpandClick(this.activity, view);
                return;
            default:
                MovieDetailsActivity.handlePlayClick(this.activity, view);
                return;
        }
    }
}
