package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;

/**
 * Stand-in for the AppLovin MAX banner view: a plain TextView saying "Ad"; loadAd reports
 * onAdLoaded on the main thread. Shows no real ad, needs no network.
 */
public class MaxAdView extends TextView {

    private final MaxAd ad = new MaxAd() { };
    private MaxAdViewAdListener listener;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        setText("Ad");
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setExtraParameter(String key, String value) {
        // No parameter changes anything here.
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdLoaded(ad);
            }
        });
    }

    public void startAutoRefresh() {
        // The same view stays; there is nothing to refresh.
    }

    public void stopAutoRefresh() {
    }

    public void destroy() {
        listener = null;
    }
}
