package com.weldenor.app;

public final class MoviesRunnable implements Runnable {
    public final int action;
    public final MoviesActivity activity;

    public MoviesRunnable(MoviesActivity moviesActivity, int action) {
        this.action = action;
        this.activity = moviesActivity;
    }

    @Override
    public final void run() {
        // 0 fetches categories, 1 fetches movies and 2 reports a movies load failure. Any other
        // value reports a categories load failure.
        switch (this.action) {
            case 0:
                MoviesActivity.runFetchCategories(this.activity);
                return;
            case 1:
                MoviesActivity.runFetchMovies(this.activity);
                return;
            case 2:
                MoviesActivity.dispatchMoviesLoadFailed(this.activity);
                return;
            default:
                MoviesActivity.dispatchCategoriesLoadFailed(this.activity);
                return;
        }
    }
}
