package com.applovin.impl.sdk.e;

import android.util.Log;

import org.json.JSONObject;

/**
 * Stand-in for the AppLovin SDK's internal ad fetch task base (extended by e.n): it holds the ad
 * request and logs a failure; it fetches nothing.
 */
public abstract class k extends d {

    protected final com.applovin.impl.sdk.ad.d aAr;

    protected k(com.applovin.impl.sdk.ad.d adRequest, String taskName, com.applovin.impl.sdk.n sdk) {
        super(taskName, sdk);
        this.aAr = adRequest;
    }

    /**
     * The task that processes a fetched response.
     */
    public abstract d J(JSONObject response);

    public void e(int errorCode, String description) {
        Log.e(name, "Unable to fetch ad: " + errorCode + " - " + description);
    }

    public abstract String zV();

    public abstract String zW();

    /**
     * The name of this task, which is where a response comes from.
     */
    protected String getSource() {
        return name;
    }
}
