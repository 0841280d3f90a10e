package com.applovin.sdk;

/**
 * Stand-in for the AppLovin SDK's ad load listener (only the member the SDK fragments call).
 */
public interface AppLovinAdLoadListener {
    void failedToReceiveAd(int errorCode);
}
