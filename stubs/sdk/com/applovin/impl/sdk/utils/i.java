package com.applovin.impl.sdk.utils;

/**
 * Stand-in for the AppLovin SDK's internal URL helper that gives the ad fetch endpoints (used by
 * e.n): there is no endpoint, as nothing is fetched, so both are empty.
 */
public class i {

    public static String b(com.applovin.impl.sdk.n sdk) {
        return "";
    }

    public static String c(com.applovin.impl.sdk.n sdk) {
        return "";
    }
}
