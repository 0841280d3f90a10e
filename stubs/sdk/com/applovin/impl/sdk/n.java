package com.applovin.impl.sdk;

/**
 * Stand-in for the AppLovin SDK's internal core object that the ad fetch tasks (e.n) are
 * created with; holds nothing.
 */
public class n {
}
