/*
 * Defines the contract each ad network implements, with the config field that subclasses fill in
 * initialize and a default interstitial callback flow. The default showInterstitialWithCallback
 * reports closing after a fixed delay, and the lifecycle hooks do nothing unless overridden.
 */
package com.weldenor.app.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;

import com.weldenor.app.models.AdsConfig;

/**
 * Classe de base pour tous les réseaux publicitaires
 */
public abstract class BaseAdNetwork {
    
    protected AdsConfig.AdNetwork config;
    
    public abstract void initialize(Context context, AdsConfig.AdNetwork config);
    
    public abstract boolean showBanner(Activity activity, ViewGroup container);
    
    public abstract boolean showInterstitial(Activity activity);
    
    public abstract boolean showRewarded(Activity activity, AdsManager.RewardCallback callback);
    
    public boolean showInterstitialWithCallback(Activity activity, AdsManager.InterstitialCallback callback) {
        boolean adShown = showInterstitial(activity);
        
        if (callback != null) {
            if (adShown) {
                // Simuler la fermeture après 3 secondes
                new Handler().postDelayed(() -> {
                    closeInterstitial(callback);
                }, 3000);
            } else {
                callback.onAdFailed();
            }
        }
        
        return adShown;
    }
    
    /**
     * Lets code outside the class report a close through the same path; the callback must not be
     * null.
     */
    public static void notifyInterstitialClosed(AdsManager.InterstitialCallback callback) {
        closeInterstitial(callback);
    }
    
    private static void closeInterstitial(AdsManager.InterstitialCallback callback) {
        callback.onAdClosed();
    }
    
    public void onDestroy(Activity activity) {
        // Cleanup par défaut
    }
    
    public void onPause(Activity activity) {
        // Pause par défaut
    }
    
    public void onResume(Activity activity) {
        // Resume par défaut
    }
}
