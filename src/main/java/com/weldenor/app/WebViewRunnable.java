/*
 * Runs one of four WebViewActivity handlers, each given only the stored activity. Action 0 calls
 * hideTopBarFor, 1 calls hideQualityButtons, 2 calls hideServersButton, and any other value calls
 * hideChannelsButton.
 */
package com.weldenor.app;

public final class WebViewRunnable implements Runnable {
    public final int action;
    public final WebViewActivity activity;

    public WebViewRunnable(WebViewActivity webViewActivity, int action) {
        this.action = action;
        this.activity = webViewActivity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                WebViewActivity.hideTopBarFor(this.activity);
                return;
            case 1:
                WebViewActivity.hideQualityButtons(this.activity);
                return;
            case 2:
                WebViewActivity.hideServersButton(this.activity);
                return;
            default:
                WebViewActivity.hideChannelsButton(this.activity);
                return;
        }
    }
}
