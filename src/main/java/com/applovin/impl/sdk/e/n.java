/*
 * Extends the base task with an ad load listener. A JSON response is handed, along with the
 * request, source, listener and SDK, to a newly built object. An error code and description go to
 * the listener after the base handling has run.
 */
package com.applovin.impl.sdk.e;

import com.applovin.impl.sdk.AppLovinError;
import com.applovin.sdk.AppLovinAdLoadListener;

import org.json.JSONObject;

public class n extends k {

    private final AppLovinAdLoadListener agA;

    public n(final com.applovin.impl.sdk.ad.d adRequest, final AppLovinAdLoadListener listener, final com.applovin.impl.sdk.n sdk) {
        // Delegates with a fixed task name, so both constructors share one initialization path.
        this(adRequest, listener, "TaskFetchNextAd", sdk);
    }

    public n(final com.applovin.impl.sdk.ad.d adRequest, final AppLovinAdLoadListener listener, final String taskName, final com.applovin.impl.sdk.n sdk) {
        super(adRequest, taskName, sdk);
        this.agA = listener;
    }

    @Override
    public d J(final JSONObject response) {
        // The listener is not called here on success. It is handed on with the response.
        return new r(response, this.aAr, getSource(), this.agA, this.sdk);
    }

    @Override
    public void e(int errorCode, String description) {
        // Base error handling runs first, before the listener hears of the failure.
        super.e(errorCode, description);

        // Listeners of the i type get an error object holding both the code and the description.
        // Other listeners get only the code.
        if (this.agA instanceof com.applovin.impl.sdk.ad.i) {
            AppLovinError error = new AppLovinError(errorCode, description);
            ((com.applovin.impl.sdk.ad.i) this.agA).failedToReceiveAdV2(error);
        } else {
            this.agA.failedToReceiveAd(errorCode);
        }
    }

    @Override
    public String zV() {
        return com.applovin.impl.sdk.utils.i.b(this.sdk);
    }

    @Override
    public String zW() {
        return com.applovin.impl.sdk.utils.i.c(this.sdk);
    }
}
