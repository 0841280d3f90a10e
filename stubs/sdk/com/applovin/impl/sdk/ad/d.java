package com.applovin.impl.sdk.ad;

/**
 * Stand-in for the AppLovin SDK's internal ad request that the fetch tasks (e.n) carry; holds
 * nothing.
 */
public class d {
}
