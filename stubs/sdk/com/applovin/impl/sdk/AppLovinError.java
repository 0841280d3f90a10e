package com.applovin.impl.sdk;

/**
 * Stand-in for the AppLovin SDK's internal error: an error code and its description.
 */
public class AppLovinError {

    public final int code;
    public final String message;

    public AppLovinError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
