package com.weldenor.app;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewActivity's page client: it blocks ad and popup navigation and requests, drives the
 * progress bar and injects the ad blocker when a page finishes (not for YouTube).
 */
class WebViewActivity$2 extends WebViewClient {
    final WebViewActivity this$0;
    final boolean val$finalIsYouTube;

    public WebViewActivity$2(WebViewActivity this$0, boolean finalIsYouTube) {
        this.this$0 = this$0;
        this.val$finalIsYouTube = finalIsYouTube;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        String currentUrl = view.getUrl();

        // Block navigation to other domains, ads and popups
        return currentUrl != null && !url.startsWith(WebViewActivity.getDomain(this.this$0, currentUrl))
                || WebViewActivity.isAdUrl(this.this$0, url)
                || WebViewActivity.isPopupUrl(this.this$0, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        WebViewActivity.getProgressBar(this.this$0).setVisibility(View.VISIBLE);
        Log.d("WebViewActivity", "Page started loading: " + url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        WebViewActivity.getProgressBar(this.this$0).setVisibility(View.GONE);
        Log.d("WebViewActivity", "Page finished loading: " + url);

        if (!this.val$finalIsYouTube) {
            // Inject Ultra Ad Blocker JavaScript
            WebViewActivity.injectUltraAdBlocker(this.this$0, view);

            // Re-inject every 1 second to catch dynamic ads
            for (int i = 1; i <= 10; i++) {
                view.postDelayed(new ActivityTaskRunnable(0, this, view), i * 1000);
            }
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);

        // Log the failing request
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.e("WebViewActivity", "Error loading: " + request.getUrl() + " - " + error.getDescription());
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // For YouTube, don't block anything
        if (this.val$finalIsYouTube) {
            return super.shouldInterceptRequest(view, request);
        }

        String url = request.getUrl().toString();
        String host = request.getUrl().getHost();

        // Block ad requests
        if (WebViewActivity.shouldBlockRequest(this.this$0, host, url)) {
            return WebViewActivity.createEmptyResponse(this.this$0);
        }

        return super.shouldInterceptRequest(view, request);
    }

    /**
     * Reached through ActivityTaskRunnable (action 0), posted on the page's WebView.
     */
    static void runAdBlockerForPage(WebViewActivity$2 arg, WebView view) {
        WebViewActivity.injectUltraAdBlocker(arg.this$0, view);
    }
}
