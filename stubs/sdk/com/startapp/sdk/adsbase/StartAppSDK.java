package com.startapp.sdk.adsbase;

import android.content.Context;

/**
 * Stand-in for the StartApp SDK entry point: init only marks the SDK as initialised; needs no
 * network.
 */
public class StartAppSDK {

    static boolean initialized;

    public static void init(Context context, String appId, boolean returnAdsEnabled) {
        initialized = true;
    }
}
