package com.applovin.impl.sdk.e;

import com.applovin.sdk.AppLovinAdLoadListener;

import org.json.JSONObject;

/**
 * Stand-in for the AppLovin SDK's internal task that processes an ad response (made by e.n.J);
 * it processes nothing.
 */
public class r extends d {

    public r(JSONObject response, com.applovin.impl.sdk.ad.d adRequest, String source,
             AppLovinAdLoadListener listener, com.applovin.impl.sdk.n sdk) {
        super("TaskProcessAdResponse", sdk);
    }
}
