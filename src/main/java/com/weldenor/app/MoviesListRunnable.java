/*
 * Hands a list to MoviesActivity when run. Action 0 passes it to dispatchCategoriesFetched, and
 * any other value passes it to dispatchMoviesFetched. The stored reference is passed as given, so
 * the handler gets the same instance, including null or an empty list.
 */
package com.weldenor.app;

import java.util.ArrayList;

public final class MoviesListRunnable implements Runnable {
    public final int action;
    public final MoviesActivity activity;
    public final ArrayList items;

    public MoviesListRunnable(MoviesActivity moviesActivity, ArrayList arrayList, int action) {
        this.action = action;
        this.activity = moviesActivity;
        this.items = arrayList;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                MoviesActivity.dispatchCategoriesFetched(this.activity, this.items);
                return;
            default:
                MoviesActivity.dispatchMoviesFetched(this.activity, this.items);
                return;
        }
    }
}
