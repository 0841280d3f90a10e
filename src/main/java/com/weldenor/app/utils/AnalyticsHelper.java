/*
 * Sends app usage events to Firebase Analytics through one static instance that is set lazily.
 * initialize must run first with a Context. Until then each event method and setUserProperty
 * returns silently, so earlier events are dropped rather than queued. Each event method packs its
 * arguments into a fresh Bundle under fixed snake_case keys, passes it to logEvent under a fixed
 * event name, and then writes a debug log line. The static field is the only shared state, and no
 * synchronization guards it.
 */
package com.weldenor.app.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsHelper {
    
    private static final String TAG = "AnalyticsHelper";
    /**
     * Holds the one instance for the process. It stays null until initialize runs, and every other
     * method checks it before use.
     */
    private static FirebaseAnalytics analytics;
    
    /**
     * Initialize Firebase Analytics
     */
    public static void initialize(Context context) {
        // Repeated calls do nothing, so only the Context from the first call is ever handed to
        // getInstance.
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(context);
            Log.d(TAG, "Firebase Analytics initialized");
        }
    }
    
    /**
     * Log channel view
     */
    public static void logChannelView(String channelName, String channelType, int channelId) {
        // Drops the event when initialize has not run yet, so calling early is silent instead of a
        // NullPointerException.
        if (analytics == null) return;
        
        // A new Bundle per call keeps parameters from one event out of the next.
        Bundle params = new Bundle();
        params.putString("channel_name", channelName);
        params.putString("channel_type", channelType);
        // The same key and int type are used by logQualitySwitch, so channel ids stay consistent
        // across channel_view and quality_switch events.
        params.putInt("channel_id", channelId);
        
        analytics.logEvent("channel_view", params);
        Log.d(TAG, "Channel view logged: " + channelName);
    }
    
    /**
     * Log match view
     */
    public static void logMatchView(String matchName, int matchId) {
        if (analytics == null) return;
        
        Bundle params = new Bundle();
        params.putString("match_name", matchName);
        // The match_id key is shared with logServerSwitch, so both events carry the match under
        // one parameter name.
        params.putInt("match_id", matchId);
        
        analytics.logEvent("match_view", params);
        Log.d(TAG, "Match view logged: " + matchName);
    }
    
    /**
     * Log playback error
     */
    public static void logPlaybackError(String errorType, String errorMessage, String channelUrl) {
        if (analytics == null) return;
        
        Bundle params = new Bundle();
        params.putString("error_type", errorType);
        params.putString("error_message", errorMessage);
        params.putString("channel_url", channelUrl);
        
        analytics.logEvent("playback_error", params);
        Log.d(TAG, "Playback error logged: " + errorType);
    }
    
    /**
     * Log ad impression
     */
    public static void logAdImpression(String adNetwork, String adType) {
        if (analytics == null) return;
        
        Bundle params = new Bundle();
        // logAdClick builds this exact parameter set, so the two events differ only in their event
        // name.
        params.putString("ad_network", adNetwork);
        params.putString("ad_type", adType);
        
        analytics.logEvent("ad_impression", params);
        Log.d(TAG, "Ad impression logged: " + adNetwork + " - " + adType);
    }
    
    /**
     * Log ad click
     */
    public static void logAdClick(String adNetwork, String adType) {
        if (analytics == null) return;
        
        Bundle params = new Bundle();
        params.putString("ad_network", adNetwork);
        params.putString("ad_type", adType);
        
        analytics.logEvent("ad_click", params);
        Log.d(TAG, "Ad click logged: " + adNetwork + " - " + adType);
    }
    
    /**
     * Log ad failed
     */
    public static void logAdFailed(String adNetwork, String adType, String reason) {
        if (analytics == null) return;
        
        Bundle params = new Bundle();
        params.putString("ad_network", adNetwork);
        params.putString("ad_type", adType);
        // The debug line below prints the network and reason but not the ad type, though all three
        // are sent.
        params.putString("reason", reason);
        
        analytics.logEvent("ad_failed", params);
        Log.d(TAG, "Ad failed logged: " + adNetwork + " - " + reason);
    }
    
    /**
     * Log search
     */
    public static void logSearch(String searchQuery, int resultsCount) {
        if (analytics == null) return;
        
        Bundle params = new Bundle();
        params.putString("search_query", searchQuery);
        // A count of zero is still sent, so searches with no results are recorded too.
        params.putInt("results_count", resultsCount);
        
        analytics.logEvent("search", params);
        Log.d(TAG, "Search logged: " + searchQuery);
    }
    
    /**
     * Log server switch
     */
    public static void logServerSwitch(String serverName, int matchId) {
        if (analytics == null) return;
        
        Bundle params = new Bundle();
        params.putString("server_name", serverName);
        params.putInt("match_id", matchId);
        
        analytics.logEvent("server_switch", params);
        Log.d(TAG, "Server switch logged: " + serverName);
    }
    
    /**
     * Log language change
     */
    public static void logLanguageChange(String fromLanguage, String toLanguage) {
        if (analytics == null) return;
        
        Bundle params = new Bundle();
        params.putString("from_language", fromLanguage);
        params.putString("to_language", toLanguage);
        
        analytics.logEvent("language_change", params);
        Log.d(TAG, "Language change logged: " + fromLanguage + " -> " + toLanguage);
    }
    
    /**
     * Log theme change
     */
    public static void logThemeChange(String theme) {
        if (analytics == null) return;
        
        Bundle params = new Bundle();
        params.putString("theme", theme);
        
        analytics.logEvent("theme_change", params);
        Log.d(TAG, "Theme change logged: " + theme);
    }
    
    /**
     * Log quality switch
     */
    public static void logQualitySwitch(String fromQuality, String toQuality, int channelId) {
        if (analytics == null) return;
        
        Bundle params = new Bundle();
        params.putString("from_quality", fromQuality);
        params.putString("to_quality", toQuality);
        params.putInt("channel_id", channelId);
        
        analytics.logEvent("quality_switch", params);
        Log.d(TAG, "Quality switch logged: " + fromQuality + " -> " + toQuality);
    }
    
    /**
     * Log watch duration
     */
    public static void logWatchDuration(String channelName, long durationSeconds) {
        if (analytics == null) return;
        
        Bundle params = new Bundle();
        params.putString("channel_name", channelName);
        // The value is passed through unchanged with no unit conversion. Callers must already hold
        // seconds, for example 3600 for one hour; passing milliseconds would record 3600000.
        params.putLong("duration_seconds", durationSeconds);
        
        analytics.logEvent("watch_duration", params);
        Log.d(TAG, "Watch duration logged: " + durationSeconds + "s");
    }
    
    /**
     * Set user property
     */
    public static void setUserProperty(String key, String value) {
        if (analytics == null) return;
        
        // Unlike the event methods, no Bundle is built: key and value go straight to Firebase, and
        // the value is also written to the debug log.
        analytics.setUserProperty(key, value);
        Log.d(TAG, "User property set: " + key + " = " + value);
    }
}
