package com.startapp.sdk.adsbase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.VideoListener;

/**
 * Stand-in for the StartApp SDK's full-screen ad: once StartAppSDK.init has run, showAd reports
 * displayed, the video completed (if a video listener is set) and hidden, on the main thread;
 * before init it reports adNotDisplayed. Shows no real ad, needs no network.
 */
public class StartAppAd extends Ad {

    private VideoListener videoListener;

    public StartAppAd(Context context) {
    }

    public void loadAd() {
        // Nothing to fetch.
    }

    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public boolean showAd() {
        return showAd(null);
    }

    public boolean showAd(AdDisplayListener listener) {
        boolean shown = StartAppSDK.initialized;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!shown) {
                if (listener != null) {
                    listener.adNotDisplayed(this);
                }
                return;
            }
            if (listener != null) {
                listener.adDisplayed(this);
            }
            if (videoListener != null) {
                videoListener.onVideoCompleted();
            }
            if (listener != null) {
                listener.adHidden(this);
            }
        });
        return shown;
    }
}
