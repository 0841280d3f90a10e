package com.weldenor.app.utils;

/**
 * Application-wide constants
 */
public class Constants {
    
    // API Base URL
    public static final String BASE_URL = "http://your-domain.com/adminpanel/api/";
    
    // Shared Preferences
    public static final String PREF_NAME = "StreamPlayerPrefs";
    /**
     * Keys inside the PREF_NAME preferences file; renaming one leaves values saved under the old
     * key unread.
     */
    public static final String KEY_THEME = "theme";
    public static final String KEY_LANGUAGE = "language";
    
    // Activity Request Codes
    public static final int REQUEST_CODE_SETTINGS = 100;
    
    // API Types
    public static final String TYPE_CHANNELS = "channels";
    /**
     * Type names expected by the API at BASE_URL, so they must match what the server accepts.
     */
    public static final String TYPE_CATEGORIES = "categories";
    public static final String TYPE_SLIDERS = "sliders";
    public static final String TYPE_SETTINGS = "settings";
    
    // Cache duration (in milliseconds)
    public static final long CACHE_DURATION = 5 * 60 * 1000; // 5 minutes
}
