/*
 * Wraps the StartApp SDK for interstitial and rewarded ads; banners are not offered. initialize
 * starts the SDK only when an app id is set, but always creates both ad objects, so the show
 * methods return true once initialize has run. Results reach callers through a display listener
 * for interstitials and a video listener for rewarded ads.
 */
package com.weldenor.app.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.weldenor.app.models.AdsConfig;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.VideoListener;

/**
 * Réseau StartApp
 */
public class StartAppNetwork extends BaseAdNetwork {
    
    private static final String TAG = "StartAppNetwork";
    private StartAppAd interstitialAd;
    private StartAppAd rewardedAd;

    @Override
    public void initialize(Context context, AdsConfig.AdNetwork config) {
        this.config = config;
        
        if (config.getAppId() != null && !config.getAppId().isEmpty()) {
            StartAppSDK.init(context, config.getAppId(), false);
            Log.d(TAG, "StartApp initialized");
        }
        
        // Préparer les publicités
        interstitialAd = new StartAppAd(context);
        rewardedAd = new StartAppAd(context);
    }

    @Override
    public boolean showBanner(Activity activity, ViewGroup container) {
        // Recommander d'utiliser AppLovin ou Unity Ads pour les bannières
        Log.w(TAG, "StartApp Banner not supported, use AppLovin or Unity Ads");
        return false;
    }

    @Override
    public boolean showInterstitial(Activity activity) {
        // No readiness check, and the result of showAd is not read, so true only means initialize
        // has run.
        if (interstitialAd != null) {
            interstitialAd.showAd();
            return true;
        }
        return false;
    }

    @Override
    public boolean showInterstitialWithCallback(Activity activity, AdsManager.InterstitialCallback callback) {
        if (interstitialAd != null) {
            interstitialAd.showAd(new AdDisplayListener() {
                @Override
                public void adHidden(Ad ad) {
                    Log.d(TAG, "Interstitial ad hidden");
                    if (callback != null) {
                        callback.onAdClosed();
                    }
                    // Recharger pour la prochaine fois
                    interstitialAd.loadAd();
                }

                @Override
                public void adDisplayed(Ad ad) {
                    Log.d(TAG, "Interstitial ad displayed");
                }

                @Override
                public void adClicked(Ad ad) {
                    Log.d(TAG, "Interstitial ad clicked");
                }

                @Override
                public void adNotDisplayed(Ad ad) {
                    Log.e(TAG, "Interstitial ad not displayed");
                    // Not displaying reports failure without reloading, unlike adHidden.
                    if (callback != null) {
                        callback.onAdFailed();
                    }
                }
            });
            // true means the show was requested; a display failure arrives later through
            // adNotDisplayed.
            return true;
        } else {
            if (callback != null) {
                callback.onAdFailed();
            }
            return false;
        }
    }

    @Override
    public boolean showRewarded(Activity activity, AdsManager.RewardCallback callback) {
        if (rewardedAd != null) {
            // On utilise l'événement de fin de vidéo comme récompense
            rewardedAd.setVideoListener(new VideoListener() {
                @Override
                public void onVideoCompleted() {
                    callback.onRewardEarned();
                }
            });
            rewardedAd.showAd();
            return true;
        } else {
            callback.onRewardFailed();
            return false;
        }
    }
}
