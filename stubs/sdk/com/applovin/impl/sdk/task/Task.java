package com.applovin.impl.sdk.task;

import com.applovin.impl.sdk.Sdk;

/**
 * Stand-in for the AppLovin SDK's internal task base: a named Runnable bound to the SDK.
 */
public abstract class Task implements Runnable {

    protected final String name;
    protected final Sdk sdk;
    protected final boolean isBackgroundTask;

    public Task(String name, Sdk sdk, boolean isBackgroundTask) {
        this.name = name;
        this.sdk = sdk;
        this.isBackgroundTask = isBackgroundTask;
    }
}
