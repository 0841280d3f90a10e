/*
 * Shares one click listener class among an adapter and three activities. It stores an untyped
 * target and argument, and onClick casts them according to the action number. Action 0 expects a
 * MatchAdapter and a Match, 1 a PlayerActivity and a Channel.Quality, 2 a SettingsActivity and a
 * TextView, and any other value a WebViewActivity and a Channel.Quality. Wrong types pass the
 * constructor and fail only when the view is clicked.
 */
package com.weldenor.app;

import android.view.View;
import android.widget.TextView;

import com.weldenor.app.models.Channel;
import com.weldenor.app.models.Match;

public final class ViewClickDispatcher implements View.OnClickListener {
    public final int action;
    public final Object target;
    public final Object argument;

    public ViewClickDispatcher(int action, Object target, Object argument) {
        this.action = action;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                MatchAdapter.dispatchMatchClick((MatchAdapter) this.target, (Match) this.argument, view);
                return;
            case 1:
                PlayerActivity.onQualityButtonClick((PlayerActivity) this.target, (Channel.Quality) this.argument, view);
                return;
            case 2:
                SettingsActivity.handleThemeClick((SettingsActivity) this.target, (TextView) this.argument, view);
                return;
            default:
                WebViewActivity.switchQualityFor((WebViewActivity) this.target, (Channel.Quality) this.argument, view);
                return;
        }
    }
}
