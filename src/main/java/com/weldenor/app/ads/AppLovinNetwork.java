/*
 * Shows AppLovin MAX banner, interstitial and rewarded ads through the BaseAdNetwork contract.
 * initialize stores the config and, when an app id is set, starts the SDK, whose completion
 * callback loads one interstitial and one rewarded ad that the show methods later find ready or
 * not. A single banner view is created on the first showBanner call and moved between containers,
 * and its listener shows or hides whichever container was passed last. Rewarded outcomes reach the
 * caller through the rewardCallback field, which showRewarded sets and the load-time listener
 * reads.
 */
package com.weldenor.app.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.weldenor.app.models.AdsConfig;

/**
 * Réseau AppLovin MAX
 */
public class AppLovinNetwork extends BaseAdNetwork {
    
    private static final String TAG = "AppLovinNetwork";
    /**
     * Rebuilt by every loadInterstitial call, so the instance that was shown is replaced after it
     * closes; null until the SDK callback runs, and stays null when no app id or interstitial id
     * is set.
     */
    private MaxInterstitialAd interstitialAd;
    /**
     * Obtained from the SDK by ad unit id and reloaded in place after each show; null when no app
     * id or rewarded id is set.
     */
    private MaxRewardedAd rewardedAd;
    /**
     * The callback of the rewarded ad being shown, told by the load-time listener.
     */
    private AdsManager.RewardCallback rewardCallback;
    /**
     * Created on the first showBanner call and reused afterwards; onDestroy clears it so the next
     * showBanner builds a new view.
     */
    private MaxAdView bannerAd;
    /**
     * The container of the latest showBanner call, which the banner's listener shows and hides.
     */
    private ViewGroup bannerContainer;

    @Override
    public void initialize(Context context, AdsConfig.AdNetwork config) {
        // Stored before the app id check, so showBanner can still read the banner id when the SDK
        // is never started.
        this.config = config;
        
        // Without an app id both full-screen ads stay null, so showInterstitial returns false and
        // showRewarded reports onRewardFailed.
        if (config.getAppId() == null || config.getAppId().isEmpty()) {
            return;
        }
        
        AppLovinSdk.getInstance(context).setMediationProvider("max");
        // Ads load only from the completion callback, once the SDK is ready. This context is
        // reused by the load methods.
        AppLovinSdk.initializeSdk(context, configuration -> {
            Log.d(TAG, "AppLovin MAX initialized");
            
            // Préparer les publicités
            loadInterstitial(context);
            loadRewarded(context);
        });
    }

    @Override
    public void onDestroy(Activity activity) {
        // Clearing the field makes a pending 10-second retry skip its load and lets the next
        // showBanner create a fresh view.
        if (bannerAd != null) {
            bannerAd.stopAutoRefresh();
            bannerAd.destroy();
            bannerAd = null;
        }
        // Only the banner and interstitial are released here; the rewarded ad is not touched.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

    @Override
    public void onPause(Activity activity) {
        // Paired with onResume, which restarts the refresh; both act only once a banner exists.
        if (bannerAd != null) {
            bannerAd.stopAutoRefresh();
        }
    }

    @Override
    public void onResume(Activity activity) {
        if (bannerAd != null) {
            bannerAd.startAutoRefresh();
        }
    }

    @Override
    public boolean showBanner(Activity activity, ViewGroup container) {
        // Returns false without touching the container when no banner id is configured.
        if (config.getBannerId() == null || config.getBannerId().isEmpty()) {
            return false;
        }
        
        try {
            // Set on every call, even when the view already exists, because the listener built
            // once below reads this field rather than a captured container.
            bannerContainer = container;
            if (bannerAd == null) {
                // Utiliser le contexte de l'Activity pour la bannière
                bannerAd = new MaxAdView(config.getBannerId(), activity);
                bannerAd.setListener(new MaxAdViewAdListener() {
                    @Override
                    public void onAdLoaded(MaxAd ad) {
                        Log.d(TAG, "Banner loaded");
                        if (bannerContainer != null) {
                            bannerContainer.setVisibility(View.VISIBLE);
                        }
                    }
                    
                    @Override
                    public void onAdLoadFailed(String adUnitId, MaxError error) {
                        Log.e(TAG, "Banner failed to load: " + error.getMessage());
                        if (bannerContainer != null) {
                            // Each failed retry lands here again, so retries repeat every 10
                            // seconds until a load succeeds or the banner is destroyed.
                            bannerContainer.setVisibility(View.GONE);
                        }
                        
                        // Réessayer après 10 secondes
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            retryBannerLoad(bannerContainer);
                        }, 10000);
                    }
                    
                    @Override
                    public void onAdDisplayed(MaxAd ad) {
                        // Bannière affichée
                    }
                    
                    @Override
                    public void onAdHidden(MaxAd ad) {
                        // Bannière masquée
                    }
                    
                    @Override
                    public void onAdClicked(MaxAd ad) {
                        Log.d(TAG, "Banner clicked");
                    }
                    
                    @Override
                    public void onAdExpanded(MaxAd ad) {
                        // Bannière étendue
                    }
                    
                    @Override
                    public void onAdCollapsed(MaxAd ad) {
                        // Bannière réduite
                    }
                    
                    @Override
                    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                        // Unlike a load failure, a display failure schedules no retry.
                        Log.e(TAG, "Banner display failed: " + error.getMessage());
                        if (bannerContainer != null) {
                            bannerContainer.setVisibility(View.GONE);
                        }
                    }
                    
                    // The container here is the one of the latest showBanner call. The retry is
                    // skipped once bannerAd is null.
                    private void retryBannerLoad(ViewGroup container) {
                        if (bannerAd != null && container != null) {
                            container.setVisibility(View.VISIBLE);
                            bannerAd.loadAd();
                        }
                    }
                });
                
                // Activer l'auto-refresh de la bannière
                bannerAd.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
                // Started once, at creation; onPause and onResume stop and restart it later.
                bannerAd.startAutoRefresh();
            }
            
            // S'assurer que la bannière n'a pas déjà un parent
            if (bannerAd.getParent() != null) {
                ((ViewGroup) bannerAd.getParent()).removeView(bannerAd);
            }
            
            // A view can have only one parent, hence the detach above; clearing the target then
            // leaves the banner as its only child, so moving from container A to B removes it from
            // A and empties B first.
            container.removeAllViews();
            container.addView(bannerAd);
            // Runs on every call, so each showBanner requests an ad besides the auto-refresh
            // cycle.
            bannerAd.loadAd();
            
            Log.d(TAG, "Banner added with auto-refresh");
            return true;
        } catch (Exception e) {
            // bannerContainer has already been switched to the new container when this returns
            // false.
            Log.e(TAG, "Error showing banner: " + e.getMessage());
            return false;
        }
    }

    @Override
    public boolean showInterstitial(Activity activity) {
        // Reports no outcome; the listener in effect is whichever was set last, the load-time one
        // or one from showInterstitialWithCallback.
        if (interstitialAd != null && interstitialAd.isReady()) {
            interstitialAd.showAd();
            return true;
        }
        return false;
    }

    @Override
    public boolean showInterstitialWithCallback(Activity activity, AdsManager.InterstitialCallback callback) {
        if (interstitialAd != null && interstitialAd.isReady()) {
            // Replaces the load-time listener on the ready instance, so the reload moves into this
            // listener and its load callbacks stay empty.
            interstitialAd.setListener(new MaxAdListener() {
                @Override
                public void onAdDisplayed(MaxAd ad) {
                    Log.d(TAG, "Interstitial displayed");
                }

                @Override
                public void onAdHidden(MaxAd ad) {
                    Log.d(TAG, "Interstitial hidden");
                    // The callback is told before the reload, and the new instance is built with
                    // the activity as its context.
                    if (callback != null) {
                        callback.onAdClosed();
                    }
                    // Recharger pour la prochaine fois
                    loadInterstitial(activity);
                }

                @Override
                public void onAdClicked(MaxAd ad) {
                    // Optionnel: logger les clics
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
                    // Échec du chargement
                }

                @Override
                public void onAdLoaded(MaxAd ad) {
                    // Publicité chargée
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    Log.e(TAG, "Interstitial failed to display: " + error.getMessage());
                    if (callback != null) {
                        callback.onAdFailed();
                    }
                    // Recharger pour la prochaine fois
                    loadInterstitial(activity);
                }
            });
            
            interstitialAd.showAd();
            return true;
        } else {
            // A missing or unready ad fails the callback at once and loads nothing.
            if (callback != null) {
                callback.onAdFailed();
            }
            return false;
        }
    }

    @Override
    public boolean showRewarded(Activity activity, AdsManager.RewardCallback callback) {
        // A shown ad reports to the callback through the load-time listener.
        if (rewardedAd != null && rewardedAd.isReady()) {
            // Stored before showAd so the listener sees this callback; it stays set until the next
            // showRewarded call.
            rewardCallback = callback;
            rewardedAd.showAd();
            return true;
        }
        // callback must not be null here, unlike the null-checked field in the listener.
        callback.onRewardFailed();
        return false;
    }

    /**
     * Does nothing when no interstitial id is set, which leaves any previous instance in place.
     */
    private void loadInterstitial(Context context) {
        // Each call builds a new instance and replaces the field rather than reloading the old
        // one.
        if (config.getInterstitialId() != null && !config.getInterstitialId().isEmpty()) {
            interstitialAd = new MaxInterstitialAd(config.getInterstitialId(), context);
            interstitialAd.setListener(new MaxAdListener() {
                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
                    // A load failure is only logged; nothing here schedules another attempt.
                    Log.e(TAG, "Interstitial failed to load: " + error.getMessage());
                }
                
                @Override
                public void onAdDisplayed(MaxAd ad) {
                    // Publicité affichée
                }
                
                @Override
                public void onAdHidden(MaxAd ad) {
                    // Recharger pour la prochaine fois
                    loadInterstitial(context);
                }
                
                @Override
                public void onAdClicked(MaxAd ad) {
                    // Optionnel: logger les clics
                }
                
                @Override
                public void onAdLoaded(MaxAd ad) {
                    Log.d(TAG, "Interstitial loaded");
                }
                
                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    // Recharger pour la prochaine fois
                    loadInterstitial(context);
                }
            });
            interstitialAd.loadAd();
        }
    }

    private void loadRewarded(Context context) {
        if (config.getRewardedId() != null && !config.getRewardedId().isEmpty()) {
            rewardedAd = MaxRewardedAd.getInstance(config.getRewardedId(), context);
            rewardedAd.setListener(new MaxRewardedAdListener() {
                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
                    Log.e(TAG, "Rewarded failed to load: " + error.getMessage());
                }
                
                @Override
                public void onAdDisplayed(MaxAd ad) {
                    // Publicité affichée
                }
                
                @Override
                public void onAdHidden(MaxAd ad) {
                    // Recharger pour la prochaine fois
                    rewardedAd.loadAd();
                }
                
                @Override
                public void onAdClicked(MaxAd ad) {
                    // Optionnel: logger les clics
                }
                
                @Override
                public void onAdLoaded(MaxAd ad) {
                    Log.d(TAG, "Rewarded loaded");
                }
                
                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    Log.e(TAG, "Rewarded display failed: " + error.getMessage());
                    if (rewardCallback != null) {
                        rewardCallback.onRewardFailed();
                    }
                    rewardedAd.loadAd();
                }
                
                @Override
                public void onRewardedVideoStarted(MaxAd ad) {
                    // Vidéo récompensée démarrée
                }
                
                @Override
                public void onRewardedVideoCompleted(MaxAd ad) {
                    // Vidéo récompensée terminée
                }
                
                @Override
                public void onUserRewarded(MaxAd ad, MaxReward reward) {
                    Log.d(TAG, "User rewarded");
                    if (rewardCallback != null) {
                        rewardCallback.onRewardEarned();
                    }
                }
            });
            rewardedAd.loadAd();
        }
    }
}
