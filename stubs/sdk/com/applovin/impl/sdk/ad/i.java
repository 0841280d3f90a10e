package com.applovin.impl.sdk.ad;

import com.applovin.impl.sdk.AppLovinError;

/**
 * Stand-in for the AppLovin SDK's internal load listener that takes the failure as an
 * AppLovinError (used by e.n).
 */
public interface i {
    void failedToReceiveAdV2(AppLovinError error);
}
