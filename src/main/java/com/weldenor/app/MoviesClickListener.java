/*
 * Forwards a view click to one of two static MoviesActivity handlers, chosen by the action code
 * fixed at construction, so a single listener class serves both the back button and the search
 * icon.
 */
package com.weldenor.app;

import android.view.View;

public final class MoviesClickListener implements View.OnClickListener {
    public final int action;
    public final MoviesActivity activity;

    public MoviesClickListener(MoviesActivity moviesActivity, int action) {
        this.action = action;
        this.activity = moviesActivity;
    }

    @Override
    public final void onClick(View view) {
        // Action 0 handles back. Any other value is treated as a search icon click.
        switch (this.action) {
            case 0:
                MoviesActivity.dispatchBackButtonClick(this.activity, view);
                return;
            default:
                MoviesActivity.dispatchSearchIconClick(this.activity, view);
                return;
        }
    }
}
