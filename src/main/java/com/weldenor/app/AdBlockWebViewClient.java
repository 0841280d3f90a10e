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
class AdBlockWebViewClient extends WebViewClient {
    final WebViewActivity activity;
    final boolean isYouTube;

    public AdBlockWebViewClient(WebViewActivity activity, boolean isYouTube) {
        this.activity = activity;
        this.isYouTube = isYouTube;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        String currentUrl = view.getUrl();

        // Block navigation to other domains, ads and popups
        return currentUrl != null && !url.startsWith(WebViewActivity.getDomain(this.activity, currentUrl))
                || WebViewActivity.isAdUrl(this.activity, url)
                || WebViewActivity.isPopupUrl(this.activity, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        WebViewActivity.getProgressBar(this.activity).setVisibility(View.VISIBLE);
        Log.d("WebViewActivity", "Page started loading: " + url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        WebViewActivity.getProgressBar(this.activity).setVisibility(View.GONE);
        Log.d("WebViewActivity", "Page finished loading: " + url);

        if (!this.isYouTube) {
            // Inject Ultra Ad Blocker JavaScript
            WebViewActivity.injectUltraAdBlocker(this.activity, view);

            // Re-inject once a second for 10 seconds to catch dynamic ads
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
        if (this.isYouTube) {
            return super.shouldInterceptRequest(view, request);
        }

        String url = request.getUrl().toString();
        String host = request.getUrl().getHost();

        // Block ad requests
        if (WebViewActivity.shouldBlockRequest(this.activity, host, url)) {
            return WebViewActivity.createEmptyResponse(this.activity);
        }

        return super.shouldInterceptRequest(view, request);
    }

    /**
     * Reached through ActivityTaskRunnable (action 0), posted on the page's WebView.
     */
    static void runAdBlockerForPage(AdBlockWebViewClient client, WebView view) {
        WebViewActivity.injectUltraAdBlocker(client.activity, view);
    }
}
