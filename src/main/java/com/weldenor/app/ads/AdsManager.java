/*
 * Fetches an ads config from a remote API, builds ad network adapters from it and sends each ad
 * request to the first adapter that accepts it. There is one shared instance. initialize() starts
 * the config load, and the startup, channel-open and channel-switch requests that arrive before it
 * finishes poll until it completes or times out. Requests pass through gates that read the shared
 * state: a first-launch flag in SharedPreferences, the enabled flag, a minimum time since the last
 * ad, and a count of channel switches. Banner, rewarded and lifecycle calls are passed straight to
 * the adapters. Cache cleanup and size helpers walk the app's cache directories.
 */
package com.weldenor.app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.weldenor.app.api.RetrofitClient;
import com.weldenor.app.models.AdsConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdsManager {

    private static final String TAG = "AdsManager";
    /**
     * The single shared instance, created lazily by getInstance and kept for the life of the
     * process.
     */
    private static AdsManager instance;

    /**
     * Holds the application context so the long-lived singleton keeps no Activity reference.
     */
    private Context context;
    /**
     * Null until a successful, non-empty response arrives. canShowAd, getRemainingTime and the
     * show methods read it without null checks once the gates have passed.
     */
    private AdsConfig adsConfig;
    /**
     * Kept in the order the config lists the networks. That order is the priority, because every
     * show method stops at the first adapter that accepts.
     */
    private List<BaseAdNetwork> adNetworks;

    /**
     * Zero means no ad has been recorded yet, which canShowAd treats as no interval to wait. It is
     * set when a gated interstitial closes or when showInterstitial is accepted.
     */
    private long lastAdTime = 0;
    /**
     * Counts channel switches that got past the config checks. It is never reset, so it keeps
     * running across the whole process.
     */
    private int channelSwitchCount = 0;
    /**
     * Becomes true once the load attempt ends, whether it succeeded or failed. It means "stop
     * waiting", not "config present".
     */
    private boolean isConfigLoaded = false;

    private static final String PREFS_NAME = "AdsPreferences";
    private static final String KEY_FIRST_LAUNCH = "is_first_launch";

    private AdsManager(Context context) {
        this.context = context.getApplicationContext();
        this.adNetworks = new ArrayList<>();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. The context passed on
     * later calls is ignored.
     */
    public static synchronized AdsManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdsManager(context);
        }
        return instance;
    }

    /**
     * Returns at once. The config arrives later through the Retrofit callback.
     */
    public void initialize() {
        loadAdsConfig();
    }

    /**
     * Defaults to true when the key has never been written, as on a fresh install or after the app
     * data is cleared.
     */
    private boolean isFirstLaunch() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_FIRST_LAUNCH, true);
    }

    private void markFirstLaunchComplete() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the next isFirstLaunch already reads false.
        prefs.edit().putBoolean(KEY_FIRST_LAUNCH, false).apply();
        Log.d(TAG, "First launch marked as complete");
    }

    /**
     * Every outcome sets isConfigLoaded so that waiting requests stop polling. Only a successful
     * response with a body replaces adsConfig, so a failed load leaves it null and the ads-enabled
     * gate then rejects requests.
     */
    private void loadAdsConfig() {
        RetrofitClient.getApiService().getAdsConfig().enqueue(new Callback<AdsConfig>() {
            @Override
            public void onResponse(Call<AdsConfig> call, Response<AdsConfig> response) {
                if (response.isSuccessful() && response.body() != null) {
                    adsConfig = response.body();
                    isConfigLoaded = true;

                    Log.d(TAG, "Ads config loaded successfully");
                    Log.d(TAG, "Ads enabled: " + adsConfig.isAdsEnabled());
                    Log.d(TAG, "Click interval: " + adsConfig.getClickInterval() + "s");
                    Log.d(TAG, "Show on start: " + adsConfig.isShowOnStart());
                    Log.d(TAG, "Interstitial frequency: " + adsConfig.getInterstitialFrequency());

                    // When ads are disabled, no adapters are built and adNetworks stays empty.
                    if (adsConfig.isAdsEnabled()) {
                        initializeAdNetworks();
                    }
                } else {
                    Log.e(TAG, "Failed to load ads config: response not successful");
                    isConfigLoaded = true;
                }
            }

            @Override
            public void onFailure(Call<AdsConfig> call, Throwable t) {
                Log.e(TAG, "Failed to load ads config: " + t.getMessage());
                isConfigLoaded = true;
            }
        });
    }

    /**
     * Clears the list first so a repeated call does not add duplicate adapters. Names with no
     * matching adapter are skipped, so the list can end up shorter than the config's network list,
     * or empty.
     */
    private void initializeAdNetworks() {
        if (adsConfig == null || adsConfig.getNetworks() == null) {
            return;
        }

        adNetworks.clear();
        for (AdsConfig.AdNetwork network : adsConfig.getNetworks()) {
            BaseAdNetwork adNetwork = createAdNetwork(network);
            if (adNetwork != null) {
                adNetwork.initialize(context, network);
                adNetworks.add(adNetwork);
                Log.d(TAG, "Initialized: " + network.getLabel());
            }
        }

        cleanupOldAdsCache();
    }

    private BaseAdNetwork createAdNetwork(AdsConfig.AdNetwork network) {
        // Matching is exact and case-sensitive, so "Unity" returns null. Switching on a null
        // String throws NullPointerException.
        switch (network.getName()) {
            case "unity":
                return new UnityAdsNetwork();

            case "applovin":
                return new AppLovinNetwork();

            case "startapp":
                return new StartAppNetwork();

            default:
                return null;
        }
    }

    /**
     * Runs on a separate thread so the directory walk does not block the caller. The cutoff is
     * 86,400,000 ms, which is 24 hours, and it fits in int arithmetic.
     */
    private void cleanupOldAdsCache() {
        new Thread(() -> {
            try {
                long now = System.currentTimeMillis();
                long oneDayAgo = now - (24 * 60 * 60 * 1000);

                File cacheDir = context.getCacheDir();
                if (cacheDir != null && cacheDir.exists()) {
                    deleteOldAdFiles(cacheDir, oneDayAgo);
                }

                Log.d(TAG, "Old ads cache cleaned up");
            } catch (Exception e) {
                Log.e(TAG, "Error cleaning old ads cache: " + e.getMessage());
            }
        }).start();
    }

    /**
     * Walks subdirectories recursively but deletes only files, never directories. A file is
     * deleted when its lower-cased name contains one of the keywords and it was last modified
     * before the threshold. The match is by substring, so "thread.tmp" matches through "ad". The
     * result of delete() is not checked.
     */
    private void deleteOldAdFiles(File directory, long threshold) {
        if (directory.isDirectory()) {
            File[] files = directory.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        deleteOldAdFiles(file, threshold);
                    } else {
                        String fileName = file.getName().toLowerCase();
                        if (fileName.contains("ad") ||
                                fileName.contains("cache") ||
                                fileName.contains("video") ||
                                fileName.contains("image")) {
                            long lastModified = file.lastModified();
                            if (lastModified < threshold) {
                                file.delete();
                            }
                        }
                    }
                }
            }
        }
    }

    private boolean isAdsEnabled() {
        return adsConfig != null && adsConfig.isAdsEnabled();
    }

    /**
     * Example: with a click interval of 30, minInterval is 30,000 ms, so an ad 12 s after the last
     * one is refused. This reads adsConfig whenever lastAdTime is set.
     */
    private boolean canShowAd() {
        if (lastAdTime == 0) {
            return true;
        }
        long currentTime = System.currentTimeMillis();
        long timeDiff = currentTime - lastAdTime;
        long minInterval = adsConfig.getClickInterval() * 1000L;
        return timeDiff >= minInterval;
    }

    /**
     * Returns true only when the config is loaded, ads are enabled and at least one network
     * exists. In every other case it returns false. While the config is still loading, it polls
     * every 500 ms and runs onConfigLoaded (the caller's request again) once it arrives, or calls
     * onAdFailed after 6 polls (about 3 s) if the config is still missing, so the caller always
     * hears back.
     */
    private boolean waitForConfigAndCheck(Activity activity, InterstitialCallback callback, Runnable onConfigLoaded) {
        // While the load is pending, schedules a poll and returns false at once. The caller must
        // stop, and the retry Runnable re-runs the whole request later so every gate is checked
        // again.
        if (!isConfigLoaded) {
            Log.w(TAG, "Config not loaded, waiting...");
            Handler waitHandler = new Handler(Looper.getMainLooper());
            // A one-element array so the anonymous Runnable can change the counter it captures.
            final int[] attempts = {0};

            waitHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    attempts[0]++;
                    if (isConfigLoaded) {
                        Log.d(TAG, "Config loaded after " + (attempts[0] * 500) + "ms");
                        onConfigLoaded.run();
                        return;
                    }
                    if (attempts[0] >= 6) {
                        Log.e(TAG, "Config timeout");
                        if (callback != null) {
                            callback.onAdFailed();
                        }
                        return;
                    }
                    // Reposts this same Runnable, so the polls chain one after another and never
                    // overlap.
                    waitHandler.postDelayed(this, 500);
                }
            }, 500);
            return false;
        }

        if (!isAdsEnabled()) {
            Log.w(TAG, "Ads disabled");
            if (callback != null) {
                callback.onAdFailed();
            }
            return false;
        }

        if (adNetworks.isEmpty()) {
            Log.w(TAG, "No ad networks available");
            if (callback != null) {
                callback.onAdFailed();
            }
            return false;
        }

        if (adsConfig == null) {
            Log.e(TAG, "AdsConfig is null");
            if (callback != null) {
                callback.onAdFailed();
            }
            return false;
        }

        return true;
    }

    /**
     * Returns whole seconds, rounded down. Example: with a 30 s interval and 12.4 s elapsed,
     * remaining is 17,600 ms, which is reported as 17.
     */
    private long getRemainingTime() {
        if (lastAdTime == 0) return 0;
        long currentTime = System.currentTimeMillis();
        long timeDiff = currentTime - lastAdTime;
        long minInterval = adsConfig.getClickInterval() * 1000L;
        long remaining = minInterval - timeDiff;
        return remaining > 0 ? remaining / 1000L : 0;
    }

    private void updateLastAdTime() {
        lastAdTime = System.currentTimeMillis();
        Log.d(TAG, "Last ad time updated: " + lastAdTime);
    }

    /**
     * On the first launch the flag is cleared before any config check and the request is reported
     * as failed. The next launch is therefore the first one that can show a startup ad.
     */
    public void showStartupAd(Activity activity, InterstitialCallback callback) {
        Log.d(TAG, "=== showStartupAd called ===");

        if (isFirstLaunch()) {
            Log.d(TAG, "First launch detected - skipping startup ad");
            markFirstLaunchComplete();
            if (callback != null) {
                callback.onAdFailed();
            }
            return;
        }

        // The retry lambda re-enters this method, and by then isFirstLaunch reads false.
        if (!waitForConfigAndCheck(activity, callback, () -> showStartupAd(activity, callback))) {
            return;
        }

        if (!adsConfig.isShowOnStart()) {
            Log.d(TAG, "Startup ad disabled in settings");
            if (callback != null) {
                callback.onAdFailed();
            }
            return;
        }

        showAdInternal(activity, callback, "Startup");
    }

    /**
     * Only the interval gate applies here, so every channel open is eligible once enough time has
     * passed.
     */
    public void showChannelOpenAd(Activity activity, InterstitialCallback callback) {
        Log.d(TAG, "=== showChannelOpenAd called ===");

        if (!waitForConfigAndCheck(activity, callback, () -> showChannelOpenAd(activity, callback))) {
            return;
        }

        if (!canShowAd()) {
            Log.w(TAG, "Cannot show ad - wait " + getRemainingTime() + "s more");
            if (callback != null) {
                callback.onAdFailed();
            }
            return;
        }

        showAdInternal(activity, callback, "Channel Open");
    }

    public void showChannelSwitchAd(Activity activity, InterstitialCallback callback) {
        Log.d(TAG, "=== showChannelSwitchAd called ===");

        if (!waitForConfigAndCheck(activity, callback, () -> showChannelSwitchAd(activity, callback))) {
            return;
        }

        // The counter goes up only after the config checks pass, so a request that waits for the
        // config counts once, when its retry gets through. It still goes up when the interval gate
        // later refuses the ad.
        channelSwitchCount++;
        Log.d(TAG, "Channel switch count: " + channelSwitchCount);

        int frequency = adsConfig.getInterstitialFrequency();
        // Example: with frequency 3, ads are eligible on switches 3, 6, 9 and so on. At count 4,
        // remaining = 3 - (4 % 3) = 2. A frequency of zero sets no such gate.
        if (frequency > 0 && channelSwitchCount % frequency != 0) {
            int remaining = frequency - (channelSwitchCount % frequency);
            Log.d(TAG, "Frequency not met - " + remaining + " more switches needed");
            if (callback != null) {
                callback.onAdFailed();
            }
            return;
        }

        // This is checked after the frequency gate. If the interval refuses an eligible switch,
        // the next chance comes a whole frequency cycle later.
        if (!canShowAd()) {
            Log.w(TAG, "Cannot show ad - wait " + getRemainingTime() + "s more");
            if (callback != null) {
                callback.onAdFailed();
            }
            return;
        }

        showAdInternal(activity, callback, "Channel Switch");
    }

    /**
     * Wraps the caller's callback so that at most one of onAdClosed and onAdFailed reaches the
     * caller. The timeout, the wrapper and the no-network path share the callbackInvoked flag.
     */
    private void showAdInternal(Activity activity, InterstitialCallback callback, String adType) {
        Log.d(TAG, "Showing " + adType + " ad");

        final Handler timeoutHandler = new Handler(Looper.getMainLooper());
        final boolean[] callbackInvoked = {false};

        Runnable timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if (!callbackInvoked[0]) {
                    callbackInvoked[0] = true;
                    Log.w(TAG, "Ad timeout - calling onAdFailed");
                    if (callback != null) {
                        callback.onAdFailed();
                    }
                }
            }
        };

        // The 5 s timeout is posted before any adapter is tried, so it also covers an adapter that
        // blocks or never answers during the attempt.
        timeoutHandler.postDelayed(timeoutRunnable, 5000);

        InterstitialCallback wrappedCallback = new InterstitialCallback() {
            @Override
            public void onAdClosed() {
                if (!callbackInvoked[0]) {
                    callbackInvoked[0] = true;
                    timeoutHandler.removeCallbacks(timeoutRunnable);
                    // Only a closed ad starts the interval. A failed ad leaves lastAdTime
                    // unchanged, so the next request can try again at once.
                    updateLastAdTime();
                    Log.d(TAG, adType + " ad closed successfully");
                    if (callback != null) {
                        callback.onAdClosed();
                    }
                }
            }

            @Override
            public void onAdFailed() {
                if (!callbackInvoked[0]) {
                    callbackInvoked[0] = true;
                    timeoutHandler.removeCallbacks(timeoutRunnable);
                    Log.w(TAG, adType + " ad failed");
                    if (callback != null) {
                        callback.onAdFailed();
                    }
                }
            }
        };

        // Tries the adapters in list order. Once one accepts, the timeout is removed, and from
        // then on the caller hears back only when that adapter calls the wrapped callback.
        for (BaseAdNetwork network : adNetworks) {
            if (network.showInterstitialWithCallback(activity, wrappedCallback)) {
                Log.d(TAG, adType + " ad requested from: " + network.getClass().getSimpleName());
                timeoutHandler.removeCallbacks(timeoutRunnable);
                return;
            }
        }

        // Setting the flag before reporting means a late call on the wrapper from an adapter that
        // refused the request cannot report a second time.
        callbackInvoked[0] = true;
        timeoutHandler.removeCallbacks(timeoutRunnable);
        Log.w(TAG, "No network available for " + adType + " ad");
        if (callback != null) {
            callback.onAdFailed();
        }
    }

    /**
     * Returns false until the config has arrived.
     */
    public boolean shouldShowOnStart() {
        return adsConfig != null && adsConfig.isShowOnStart();
    }

    /**
     * Does not wait for the config. Before it loads, the ads-enabled check fails and the container
     * is hidden. The container is made visible only when an adapter accepts the banner.
     */
    public void showBanner(Activity activity, ViewGroup bannerContainer) {
        Log.d(TAG, "=== showBanner called ===");

        if (!isAdsEnabled()) {
            Log.w(TAG, "Ads disabled, hiding banner container");
            bannerContainer.setVisibility(View.GONE);
            return;
        }

        if (adNetworks.isEmpty()) {
            Log.w(TAG, "No ad networks available, hiding banner container");
            bannerContainer.setVisibility(View.GONE);
            return;
        }

        Log.d(TAG, "Trying to show banner from " + adNetworks.size() + " networks");

        for (BaseAdNetwork network : adNetworks) {
            Log.d(TAG, "Trying network: " + network.getClass().getSimpleName());
            if (network.showBanner(activity, bannerContainer)) {
                Log.d(TAG, "Banner shown from: " + network.getClass().getSimpleName());
                bannerContainer.setVisibility(View.VISIBLE);
                return;
            } else {
                Log.w(TAG, "Banner failed from: " + network.getClass().getSimpleName());
            }
        }

        Log.e(TAG, "All networks failed to show banner, hiding container");
        bannerContainer.setVisibility(View.GONE);
    }

    /**
     * Has no callback and does not wait for the config. Unlike the gated requests, it records the
     * ad time when an adapter accepts, not when the ad closes.
     */
    public void showInterstitial(Activity activity) {
        if (!isAdsEnabled()) {
            return;
        }

        if (!canShowAd()) {
            Log.w(TAG, "Cannot show ad - interval not met");
            return;
        }

        for (BaseAdNetwork network : adNetworks) {
            if (network.showInterstitial(activity)) {
                updateLastAdTime();
                Log.d(TAG, "Interstitial shown from: " + network.getClass().getSimpleName());
                return;
            }
        }
    }

    /**
     * The callback must be non-null because every failure path calls it. No interval gate applies,
     * and a rewarded ad does not change lastAdTime.
     */
    public void showRewarded(Activity activity, RewardCallback callback) {
        if (!isAdsEnabled()) {
            callback.onRewardFailed();
            return;
        }

        for (BaseAdNetwork network : adNetworks) {
            if (network.showRewarded(activity, callback)) {
                Log.d(TAG, "Rewarded shown from: " + network.getClass().getSimpleName());
                return;
            }
        }
        callback.onRewardFailed();
    }

    /**
     * Forwards the call to every built adapter. Before the config loads, the list is empty and
     * nothing happens.
     */
    public void onResume(Activity activity) {
        for (BaseAdNetwork network : adNetworks) {
            network.onResume(activity);
        }
    }

    public void onPause(Activity activity) {
        for (BaseAdNetwork network : adNetworks) {
            network.onPause(activity);
        }
    }

    public void onDestroy(Activity activity) {
        for (BaseAdNetwork network : adNetworks) {
            network.onDestroy(activity);
        }
    }

    /**
     * Removes the whole internal and external cache directories, including the directories
     * themselves, not only ad files. It uses the context passed in rather than the stored one.
     */
    public void clearAdsCache(Context context) {
        try {
            File cacheDir = context.getCacheDir();
            if (cacheDir != null && cacheDir.isDirectory()) {
                deleteDir(cacheDir);
                Log.d(TAG, "Ads cache cleared");
            }

            File externalCacheDir = context.getExternalCacheDir();
            if (externalCacheDir != null && externalCacheDir.isDirectory()) {
                deleteDir(externalCacheDir);
                Log.d(TAG, "External ads cache cleared");
            }

        } catch (Exception e) {
            Log.e(TAG, "Error clearing ads cache: " + e.getMessage());
        }
    }

    /**
     * Deletes depth first and stops at the first child that cannot be deleted, returning false and
     * leaving the rest in place. A path that is neither a directory nor a file also returns false.
     */
    private boolean deleteDir(File dir) {
        if (dir == null) return false;

        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (String child : children) {
                    boolean success = deleteDir(new File(dir, child));
                    if (!success) {
                        return false;
                    }
                }
            }
            return dir.delete();
        } else if (dir.isFile()) {
            return dir.delete();
        }
        return false;
    }

    /**
     * Adds up the bytes of every file in both cache directories, not only ad files. Any exception
     * is logged, and the partial total is returned.
     */
    public long getAdsCacheSize(Context context) {
        long size = 0;
        try {
            File cacheDir = context.getCacheDir();
            if (cacheDir != null) {
                size += getDirSize(cacheDir);
            }
            File externalCacheDir = context.getExternalCacheDir();
            if (externalCacheDir != null) {
                size += getDirSize(externalCacheDir);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error getting cache size: " + e.getMessage());
        }
        return size;
    }

    /**
     * Follows subdirectories recursively. A path that does not exist adds zero.
     */
    private long getDirSize(File dir) {
        long size = 0;
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (String child : children) {
                    File file = new File(dir, child);
                    if (file.isDirectory()) {
                        size += getDirSize(file);
                    } else {
                        size += file.length();
                    }
                }
            }
        } else if (dir != null && dir.isFile()) {
            size += dir.length();
        }
        return size;
    }

    public interface RewardCallback {
        void onRewardEarned();
        void onRewardFailed();
    }

    /**
     * Through showAdInternal, the caller receives at most one of these methods per gated request.
     */
    public interface InterstitialCallback {
        void onAdClosed();
        void onAdFailed();
    }
}
