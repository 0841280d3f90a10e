/*
 * Implements three click callbacks, for category chips, matches and season chips, in one object
 * and forwards each to a static handler on the activity it holds. Only category clicks read the
 * action number. Match clicks always go to MatchesActivity and season clicks always go to
 * SeriesDetailsActivity, so the activity passed in must be of the type that the callback in use
 * casts to.
 */
package com.weldenor.app;

import androidx.appcompat.app.AppCompatActivity;

import com.weldenor.app.adapters.CategoryChipAdapter;
import com.weldenor.app.adapters.SeasonChipAdapter;
import com.weldenor.app.models.Category;
import com.weldenor.app.models.Match;

public final class CategoryMatchSeasonClickListener implements CategoryChipAdapter.OnCategoryClickListener, MatchAdapter.OnMatchClickListener, SeasonChipAdapter.OnSeasonClickListener {
    public final int action;
    public final AppCompatActivity activity;

    public CategoryMatchSeasonClickListener(AppCompatActivity appCompatActivity, int action) {
        this.action = action;
        this.activity = appCompatActivity;
    }

    @Override
    public void onCategoryClick(Category category, int position) {
        // Action 0 routes to LiveChannelsActivity and 2 to MoviesActivity; 1 and every other value
        // fall to SeriesActivity, so action 1 with a SeriesActivity reaches its
        // onCategorySelected.
        switch (this.action) {
            case 0:
                LiveChannelsActivity.onCategorySelected((LiveChannelsActivity) this.activity, category, position);
                return;
            case 2:
                MoviesActivity.dispatchCategorySelected((MoviesActivity) this.activity, category, position);
                return;
            default:
                SeriesActivity.onCategorySelected((SeriesActivity) this.activity, category, position);
                return;
        }
    }

    @Override
    public void onMatchClick(Match match) {
        MatchesActivity.dispatchMatchClick((MatchesActivity) this.activity, match);
    }

    @Override
    public void onSeasonClick(String season, int position) {
        SeriesDetailsActivity.handleSeasonSelected((SeriesDetailsActivity) this.activity, season, position);
    }
}
