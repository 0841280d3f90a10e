package com.weldenor.app;

/**
 * API Configuration - static endpoints
 */
public class ApiConfig {
    
    // API Key for authentication
    public static final String API_KEY = "YOUR_API_KEY";
    
    // Base URL without /api prefix
    private static final String BASE_URL = System.getProperty("weldenor.server", "https://media.example");

    /**
     * Get Base API URL with /api prefix
     */
    public static String getApiUrl() {
        return BASE_URL + "/api";
    }
    
    /**
     * Get API Key for authentication
     */
    public static String getApiKey() {
        return API_KEY;
    }
    
    /**
     * Get Base URL without /api
     */
    public static String getBaseUrl() {
        return BASE_URL;
    }
    
    /**
     * Get Matches API URL
     */
    public static String getMatchesApiUrl() {
        // This is a literal, not built from BASE_URL, so changing BASE_URL does not move this
        // endpoint.
        return "https://media.example/api/matches.php";
    }
}
