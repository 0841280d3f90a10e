/*
 * Wraps a SeriesDetailsActivity call in a Runnable, passing only the stored activity. Action 0
 * calls fetchEpisodes, and every other value calls handleEpisodesError.
 */
package com.weldenor.app;

public final class SeriesDetailsRunnable implements Runnable {
    public final int action;
    public final SeriesDetailsActivity activity;

    public SeriesDetailsRunnable(SeriesDetailsActivity seriesDetailsActivity, int action) {
        this.action = action;
        this.activity = seriesDetailsActivity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                SeriesDetailsActivity.fetchEpisodes(this.activity);
                return;
            default:
                SeriesDetailsActivity.handleEpisodesError(this.activity);
                return;
        }
    }
}
