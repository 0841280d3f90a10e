/*
 * Packs an action number, a target and an argument into one Runnable class so that several
 * different deferred calls can share it. run() switches on the action, casts the target and the
 * argument to the types that handler expects, and forwards them to a static method on the matching
 * class. The fields are final, so an instance makes the same call each time it runs. A wrong
 * pairing of action and runtime types is not caught at construction and fails with a
 * ClassCastException only when run() executes.
 */
package com.weldenor.app;

import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.weldenor.app.models.Channel;

import java.util.ArrayList;

public final class ActivityTaskRunnable implements Runnable {
    public final int action;
    public final Object target;
    public final Object argument;

    public ActivityTaskRunnable(int action, Object target, Object argument) {
        this.action = action;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // 0 needs an AdBlockWebViewClient and a WebView, 1 and 2 a LoginActivity, 3 and 4 a
        // MatchesActivity. 5, 6 and any other value need a PlayerActivity; the default shows the
        // error dialog.
        switch (this.action) {
            case 0:
                AdBlockWebViewClient.runAdBlockerForPage((AdBlockWebViewClient) this.target, (WebView) this.argument);
                return;
            case 1:
                LoginActivity.verifyActivationCode((LoginActivity) this.target, (String) this.argument);
                return;
            case 2:
                LoginActivity.showActivationError((LoginActivity) this.target, (Exception) this.argument);
                return;
            case 3:
                MatchesActivity.fetchMatches((MatchesActivity) this.target, (String) this.argument);
                return;
            case 4:
                // The cast to the raw ArrayList checks only the container type, not the type of
                // its elements.
                MatchesActivity.showMatches((MatchesActivity) this.target, (ArrayList) this.argument);
                return;
            case 5:
                PlayerActivity.reinitializeWithQuality((PlayerActivity) this.target, (Channel.Quality) this.argument);
                return;
            case 6:
                PlayerActivity.onAdvancedChannelsLoadFailed((PlayerActivity) this.target, (AlertDialog) this.argument);
                return;
            default:
                PlayerActivity.showErrorDialog((PlayerActivity) this.target, (String) this.argument);
                return;
        }
    }
}
