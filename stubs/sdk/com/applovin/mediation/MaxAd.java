package com.applovin.mediation;

/**
 * Stand-in for the AppLovin MAX SDK's ad handle passed to listeners; holds nothing.
 */
public interface MaxAd {
}
