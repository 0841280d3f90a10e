package com.startapp.sdk.adsbase.adlisteners;

/**
 * Stand-in for the StartApp SDK's video listener.
 */
public interface VideoListener {
    void onVideoCompleted();
}
