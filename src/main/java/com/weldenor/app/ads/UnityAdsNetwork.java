/*
 * Wraps the Unity Ads SDK behind the app's ad-network interface for banners, interstitials and
 * rewarded ads. initialize starts the SDK, and only its completion callback sets isInitialized, so
 * every show method returns false until that callback has run. The banner path records the target
 * container, builds one BannerView and reuses it, and drives a 60 s reload loop plus a separate 10
 * s retry after failures, all on main-looper handlers. Interstitials and rewarded ads are loaded
 * on demand and shown from the load listener, with results reported through the caller's callback.
 * The pause, resume and destroy hooks stop, restart or tear down the banner timers and view, which
 * share the bannerView and currentBannerContainer fields.
 */
package com.weldenor.app.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.weldenor.app.models.AdsConfig;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

/**
 * Uses the config assigned in initialize for the game ID and placement IDs, so initialize must run
 * before any show method reads it.
 */
public class UnityAdsNetwork extends BaseAdNetwork {

    private static final String TAG = "UnityAdsNetwork";
    /**
     * Holds one banner for the whole object; showBanner reuses it, and only onDestroy destroys it
     * and sets it back to null.
     */
    private BannerView bannerView;
    /**
     * Becomes true only in the SDK's completion callback, so it stays false when the app ID is
     * empty or initialization fails.
     */
    private boolean isInitialized = false;
    /**
     * Holds the last container passed to showBanner; the banner listener, the refresh loop, the
     * retry and onResume attach to it or stop when it is null.
     */
    private ViewGroup currentBannerContainer;
    /**
     * Is replaced with a new main-looper handler each time startBannerRefresh runs;
     * stopBannerRefresh uses it to cancel the current loop.
     */
    private Handler bannerRefreshHandler;
    private Runnable bannerRefreshRunnable;
    /**
     * Holds the one pending retry after a failed banner load.
     */
    private final Handler bannerRetryHandler = new Handler(Looper.getMainLooper());
    /**
     * Gives the delay in milliseconds between banner reloads: a banner shown at 0 s reloads at 60
     * s, 120 s and so on.
     */
    private static final long BANNER_REFRESH_INTERVAL = 60000;

    private void createBanner(Activity activity) {
        try {
            // Sizes the banner from the activity and takes its placement from the banner ID in the
            // config.
            bannerView = new BannerView(activity, config.getBannerId(),
                    UnityBannerSize.getDynamicSize(activity));

            bannerView.setListener(new BannerView.IListener() {
                @Override
                public void onBannerLoaded(BannerView bannerView) {
                    Log.d(TAG, "Banner loaded successfully");

                    // Attaches the banner only when it has no parent, so a reload of a banner that
                    // is already in the layout does not remove and re-add it.
                    if (currentBannerContainer != null) {
                        currentBannerContainer.setVisibility(View.VISIBLE);

                        if (bannerView.getParent() == null) {
                            currentBannerContainer.removeAllViews();
                            currentBannerContainer.addView(bannerView);
                        }
                    }
                }

                @Override
                public void onBannerShown(BannerView bannerView) {
                    Log.d(TAG, "Banner shown");
                }

                @Override
                public void onBannerFailedToLoad(BannerView bannerView,
                                                 BannerErrorInfo errorInfo) {
                    // Hides the container so a failed banner leaves no empty space, until the
                    // retry makes it visible again.
                    Log.e(TAG, "Banner failed to load: " + errorInfo.errorMessage);

                    if (currentBannerContainer != null) {
                        currentBannerContainer.setVisibility(View.GONE);
                    }

                    // Each failure schedules one retry 10 s later, separate from the 60 s refresh,
                    // in place of any retry still pending; onPause and onDestroy cancel it.
                    bannerRetryHandler.removeCallbacksAndMessages(null);
                    bannerRetryHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Inside this listener method, bannerView is the callback's parameter,
                            // not the field. The retry needs only a non-null container. Because
                            // onDestroy clears the container, a retry that runs after teardown
                            // does nothing.
                            if (bannerView != null && currentBannerContainer != null) {
                                Log.d(TAG, "Retrying banner load...");
                                currentBannerContainer.setVisibility(View.VISIBLE);
                                bannerView.load();
                            }
                        }
                    }, 10000);
                }

                @Override
                public void onBannerClick(BannerView bannerView) {
                    Log.d(TAG, "Banner clicked");
                }

                @Override
                public void onBannerLeftApplication(BannerView bannerView) {
                    Log.d(TAG, "Banner left application");
                }
            });

            // Puts the view into the container before the first load, so a successful load finds
            // it attached and skips re-adding it.
            if (currentBannerContainer != null) {
                currentBannerContainer.removeAllViews();
                currentBannerContainer.addView(bannerView);
            }

            bannerView.load();
            Log.d(TAG, "Banner created and loaded: " + config.getBannerId());

        } catch (Exception e) {
            Log.e(TAG, "Error creating banner: " + e.getMessage());
        }
    }

    /**
     * Allows at most one refresh loop at a time, because it cancels the previous runnable before
     * it posts a new one. The first reload comes a full interval after the call, not at once.
     */
    private void startBannerRefresh() {
        stopBannerRefresh();

        bannerRefreshHandler = new Handler(Looper.getMainLooper());
        bannerRefreshRunnable = new Runnable() {
            @Override
            public void run() {
                // Reschedules itself only while both the banner and the container exist, so
                // clearing either one ends the chain after its next run.
                if (bannerView != null && currentBannerContainer != null) {
                    Log.d(TAG, "Refreshing banner...");
                    bannerView.load();
                    bannerRefreshHandler.postDelayed(this, BANNER_REFRESH_INTERVAL);
                }
            }
        };

        bannerRefreshHandler.postDelayed(bannerRefreshRunnable, BANNER_REFRESH_INTERVAL);
        Log.d(TAG, "Banner auto-refresh started (every 60s)");
    }

    private void stopBannerRefresh() {
        // Does nothing before the first start. Afterwards it removes only the pending runnable
        // from the current handler.
        if (bannerRefreshHandler != null && bannerRefreshRunnable != null) {
            bannerRefreshHandler.removeCallbacks(bannerRefreshRunnable);
            Log.d(TAG, "Banner auto-refresh stopped");
        }
    }

    @Override
    public void initialize(Context context, AdsConfig.AdNetwork config) {
        this.config = config;

        // With a null or empty app ID the SDK is never started. isInitialized then stays false,
        // and every show call fails.
        if (config.getAppId() != null && !config.getAppId().isEmpty()) {
            Log.d(TAG, "Initializing Unity Ads with Game ID: " + config.getAppId());

            // The false argument is the SDK's test-mode flag, so real ads are requested.
            UnityAds.initialize(context, config.getAppId(), false,
                    new IUnityAdsInitializationListener() {
                        @Override
                        public void onInitializationComplete() {
                            isInitialized = true;
                            Log.d(TAG, "Unity Ads initialized successfully - Game ID: " + config.getAppId());
                            Log.d(TAG, "Interstitial Placement: " + config.getInterstitialId());

                            // Preloads the interstitial placement as soon as the SDK is ready. The
                            // show path still loads again before it shows.
                            if (config.getInterstitialId() != null && !config.getInterstitialId().isEmpty()) {
                                loadInterstitial(config.getInterstitialId());
                            } else {
                                Log.e(TAG, "Interstitial ID is null or empty!");
                            }
                        }

                        @Override
                        public void onInitializationFailed(UnityAds.UnityAdsInitializationError error,
                                                           String message) {
                            isInitialized = false;
                            Log.e(TAG, "Unity Ads initialization failed: " + error + " - " + message);
                        }
                    });
        } else {
            Log.e(TAG, "Unity Ads App ID is empty!");
        }
    }

    @Override
    public boolean showBanner(Activity activity, ViewGroup container) {
        // Returns false without touching the container when the SDK is not ready, so the caller
        // keeps whatever the container already shows.
        if (!isInitialized) {
            Log.w(TAG, "Unity Ads not initialized");
            return false;
        }

        if (config.getBannerId() != null && !config.getBannerId().isEmpty()) {
            try {
                // Records the container before createBanner, because createBanner and the load
                // listener attach the banner to this field.
                currentBannerContainer = container;

                if (bannerView == null) {
                    // Only the first call builds a banner. Later calls, including those for a
                    // different container, move the existing one.
                    createBanner(activity);
                } else {
                    // Libérer le banner de son ancien parent
                    if (bannerView.getParent() != null) {
                        ((ViewGroup) bannerView.getParent()).removeView(bannerView);
                    }

                    // Clears the new container, since an Android view can have only one parent and
                    // addView would throw if the banner were still attached elsewhere.
                    container.removeAllViews();
                    container.addView(bannerView);
                    Log.d(TAG, "Banner reused");
                }

                // Restarts the 60 s loop on every successful call, which also discards a loop
                // started for an earlier container.
                startBannerRefresh();
                return true;
            } catch (Exception e) {
                Log.e(TAG, "Error showing banner: " + e.getMessage());
                return false;
            }
        }

        Log.w(TAG, "Banner ID is empty");
        return false;
    }

    @Override
    public boolean showInterstitial(Activity activity) {
        if (!isInitialized) {
            Log.w(TAG, "Unity Ads not initialized");
            return false;
        }

        // Uses the same placement check as the callback variant, so an empty ID logs here and
        // never reaches it.
        if (config.getInterstitialId() != null && !config.getInterstitialId().isEmpty()) {
            Log.d(TAG, "Showing interstitial ad: " + config.getInterstitialId());
            // The callback variant loads the placement before it shows, so a show never finds it
            // used up by the one before.
            return showInterstitialWithCallback(activity, null);
        }

        Log.w(TAG, "Interstitial ID is empty");
        return false;
    }

    @Override
    public boolean showInterstitialWithCallback(Activity activity,
                                                AdsManager.InterstitialCallback callback) {
        // Reports a failure to the callback, when one is given, on every synchronous early exit,
        // so the caller always hears back on those paths.
        if (!isInitialized) {
            Log.w(TAG, "Unity Ads not initialized");
            if (callback != null) {
                callback.onAdFailed();
            }
            return false;
        }

        if (config.getInterstitialId() != null && !config.getInterstitialId().isEmpty()) {
            Log.d(TAG, "Loading and showing interstitial: " + config.getInterstitialId());

            // Loads the placement and shows it only from the load listener. The show result
            // therefore arrives later through the callback, not through the return value.
            UnityAds.load(config.getInterstitialId(), new IUnityAdsLoadListener() {
                @Override
                public void onUnityAdsAdLoaded(String placementId) {
                    Log.d(TAG, "Ad loaded, showing now");

                    // Shows from the placement ID given to the load listener, which is the
                    // interstitial ID requested above.
                    UnityAds.show(activity, placementId, new IUnityAdsShowListener() {
                        @Override
                        public void onUnityAdsShowFailure(String placementId,
                                                          UnityAds.UnityAdsShowError error,
                                                          String message) {
                            Log.e(TAG, "Interstitial ad failed: " + error + " - " + message);
                            // Reload after a failure.
                            loadInterstitial(placementId);

                            if (callback != null) {
                                callback.onAdFailed();
                            }
                        }

                        @Override
                        public void onUnityAdsShowStart(String placementId) {
                            Log.d(TAG, "Interstitial ad started: " + placementId);
                        }

                        @Override
                        public void onUnityAdsShowClick(String placementId) {
                            Log.d(TAG, "Interstitial ad clicked: " + placementId);
                        }

                        @Override
                        public void onUnityAdsShowComplete(String placementId,
                                                           UnityAds.UnityAdsShowCompletionState state) {
                            Log.d(TAG, "Interstitial ad completed: " + state);
                            // Reload after the ad closes.
                            loadInterstitial(placementId);

                            if (callback != null) {
                                callback.onAdClosed();
                            }
                        }
                    });
                }

                @Override
                public void onUnityAdsFailedToLoad(String placementId,
                                                   UnityAds.UnityAdsLoadError error,
                                                   String message) {
                    Log.e(TAG, "Failed to load ad: " + error + " - " + message);
                    if (callback != null) {
                        callback.onAdFailed();
                    }
                }
            });

            // The true result only means a load was requested. A load or show failure still
            // reaches the callback later as onAdFailed.
            return true;
        }

        Log.w(TAG, "Interstitial ID is empty");
        if (callback != null) {
            callback.onAdFailed();
        }
        return false;
    }

    /**
     * Loads a placement without showing it. The outcome is only logged, and nothing records
     * whether the load succeeded.
     */
    private void loadInterstitial(String placementId) {
        Log.d(TAG, "Loading interstitial ad: " + placementId);
        UnityAds.load(placementId, new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String placementId) {
                Log.d(TAG, "Interstitial ad loaded: " + placementId);
            }

            @Override
            public void onUnityAdsFailedToLoad(String placementId,
                                               UnityAds.UnityAdsLoadError error,
                                               String message) {
                Log.e(TAG, "Failed to load interstitial: " + error + " - " + message);
            }
        });
    }

    @Override
    public boolean showRewarded(Activity activity, AdsManager.RewardCallback callback) {
        if (!isInitialized) {
            Log.w(TAG, "Unity Ads not initialized");
            // Calls the reward callback without a null check on this and the other failure paths,
            // so callers pass a non-null callback.
            callback.onRewardFailed();
            return false;
        }

        if (config.getRewardedId() != null && !config.getRewardedId().isEmpty()) {
            Log.d(TAG, "Loading rewarded ad: " + config.getRewardedId());

            // Loads the rewarded placement on every call and shows it from the load listener, as
            // the interstitial path does, but starts no reload after it closes.
            UnityAds.load(config.getRewardedId(), new IUnityAdsLoadListener() {
                @Override
                public void onUnityAdsAdLoaded(String placementId) {
                    Log.d(TAG, "Rewarded ad loaded, showing now");

                    UnityAds.show(activity, placementId, new IUnityAdsShowListener() {
                        @Override
                        public void onUnityAdsShowFailure(String placementId,
                                                          UnityAds.UnityAdsShowError error,
                                                          String message) {
                            Log.e(TAG, "Rewarded ad failed: " + message);
                            callback.onRewardFailed();
                        }

                        @Override
                        public void onUnityAdsShowStart(String placementId) {
                            Log.d(TAG, "Rewarded ad started");
                        }

                        @Override
                        public void onUnityAdsShowClick(String placementId) {
                            Log.d(TAG, "Rewarded ad clicked");
                        }

                        @Override
                        public void onUnityAdsShowComplete(String placementId,
                                                           UnityAds.UnityAdsShowCompletionState state) {
                            // Grants the reward only when the completion state is COMPLETED. Any
                            // other state reports onRewardFailed instead.
                            if (state == UnityAds.UnityAdsShowCompletionState.COMPLETED) {
                                Log.d(TAG, "Rewarded ad completed");
                                callback.onRewardEarned();
                            } else {
                                Log.w(TAG, "Rewarded ad not completed: " + state);
                                callback.onRewardFailed();
                            }
                        }
                    });
                }

                @Override
                public void onUnityAdsFailedToLoad(String placementId,
                                                   UnityAds.UnityAdsLoadError error,
                                                   String message) {
                    Log.e(TAG, "Failed to load rewarded ad: " + error + " - " + message);
                    callback.onRewardFailed();
                }
            });

            // As for interstitials, true means the load was started. The reward result arrives
            // later through the callback.
            return true;
        }

        Log.w(TAG, "Rewarded ID is empty");
        callback.onRewardFailed();
        return false;
    }

    @Override
    public void onDestroy(Activity activity) {
        // Stops the refresh loop and any pending retry first, so no scheduled load can run against
        // the banner after it is destroyed.
        stopBannerRefresh();
        bannerRetryHandler.removeCallbacksAndMessages(null);
        if (bannerView != null) {
            // Detaches the banner from its parent before destroying it, so the layout no longer
            // holds the destroyed view.
            if (bannerView.getParent() != null) {
                ((ViewGroup) bannerView.getParent()).removeView(bannerView);
            }
            bannerView.destroy();
            // Clearing the field makes the next showBanner build a fresh banner instead of reusing
            // the destroyed one.
            bannerView = null;
            Log.d(TAG, "Banner destroyed");
        }
        // Clearing the container also makes the banner listener skip attaching if a callback
        // arrives after teardown.
        currentBannerContainer = null;
    }

    @Override
    public void onPause(Activity activity) {
        // The 60 s refresh and any pending retry stop; the banner stays attached.
        stopBannerRefresh();
        // Clears every pending message on the retry handler, which holds only the retry, so a
        // retry due at 10 s cannot reload a paused banner.
        bannerRetryHandler.removeCallbacksAndMessages(null);
        Log.d(TAG, "Banner paused");
    }

    @Override
    public void onResume(Activity activity) {
        // Acts only when a banner and container remain from showBanner. After onDestroy, or before
        // any banner was shown, it does nothing.
        if (bannerView != null && currentBannerContainer != null) {
            // Reattaches the banner only if it has no parent. A banner that stayed attached
            // through the pause keeps its place.
            if (bannerView.getParent() == null) {
                currentBannerContainer.removeAllViews();
                currentBannerContainer.addView(bannerView);
            }
            // Restarts the 60 s loop without loading at once, so after a resume at 0 s the next
            // reload comes at 60 s.
            startBannerRefresh();
            Log.d(TAG, "Banner resumed");
        }
    }
}
