package com.applovin.mediation;

/**
 * Stand-in for the AppLovin MAX SDK's reward passed to onUserRewarded; holds nothing.
 */
public interface MaxReward {
}
