package com.weldenor.app;

import androidx.appcompat.app.AppCompatActivity;

import com.weldenor.app.adapters.CategoryChipAdapter;
import com.weldenor.app.adapters.SeasonChipAdapter;
import com.weldenor.app.models.Category;
import com.weldenor.app.models.Match;

/**
 * One listener serves three adapter callbacks. The activity passed in must be the type the fired
 * callback casts to, or the cast throws ClassCastException.
 */
public final class CategoryMatchSeasonClickListener implements CategoryChipAdapter.OnCategoryClickListener, MatchAdapter.OnMatchClickListener, SeasonChipAdapter.OnSeasonClickListener {
    public final int action;
    public final AppCompatActivity activity;

    public CategoryMatchSeasonClickListener(AppCompatActivity appCompatActivity, int i) {
        this.action = i;
        this.activity = appCompatActivity;
    }

    @Override
    public void onCategoryClick(Category category, int i) {
        // Action 0 means live channels and 2 means movies. Any other value, including 1, falls
        // through to the series handler.
        switch (this.action) {
            case 0:
                LiveChannelsActivity.onCategorySelected((LiveChannelsActivity) this.activity, category, i);
                return;
            case 2:
                MoviesActivity.dispatchCategorySelected((MoviesActivity) this.activity, category, i);
                return;
            default:
                SeriesActivity.onCategorySelected((SeriesActivity) this.activity, category, i);
                return;
        }
    }

    @Override
    public void onMatchClick(Match match) {
        MatchesActivity.dispatchMatchClick((MatchesActivity) this.activity, match);
    }

    @Override
    public void onSeasonClick(String str, int i) {
        SeriesDetailsActivity.handleSeasonSelected((SeriesDetailsActivity) this.activity, str, i);
    }
}
