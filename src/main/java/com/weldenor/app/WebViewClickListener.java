/*
 * Sends clicks on WebViewActivity views to its static handlers, passing the stored activity and
 * the clicked view. Action 0 calls finishActivity, 1 calls showServersDialogFor, and any other
 * value calls showChannelsDialogFor.
 */
package com.weldenor.app;

import android.view.View;

public final class WebViewClickListener implements View.OnClickListener {
    public final int action;
    public final WebViewActivity activity;

    public WebViewClickListener(WebViewActivity webViewActivity, int action) {
        this.action = action;
        this.activity = webViewActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                WebViewActivity.finishActivity(this.activity, view);
                return;
            case 1:
                WebViewActivity.showServersDialogFor(this.activity, view);
                return;
            default:
                WebViewActivity.showChannelsDialogFor(this.activity, view);
                return;
        }
    }
}
