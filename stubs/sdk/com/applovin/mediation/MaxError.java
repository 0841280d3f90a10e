package com.applovin.mediation;

/**
 * Stand-in for the AppLovin MAX SDK's error (the stand-in ads never fail, so none is made).
 */
public interface MaxError {
    String getMessage();
}
