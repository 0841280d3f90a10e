package com.startapp.sdk.adsbase;

/**
 * Stand-in for the StartApp SDK's ad base type passed to listeners.
 */
public class Ad {
}
