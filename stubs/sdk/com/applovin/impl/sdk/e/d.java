package com.applovin.impl.sdk.e;

/**
 * Stand-in for the AppLovin SDK's internal task base of the ad tasks (e.k, e.n, e.r): a name and
 * the SDK core.
 */
public abstract class d {

    protected final String name;
    protected final com.applovin.impl.sdk.n sdk;

    protected d(String name, com.applovin.impl.sdk.n sdk) {
        this.name = name;
        this.sdk = sdk;
    }
}
