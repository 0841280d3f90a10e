/*
 * Holds the ad settings Gson reads from a JSON object through the @SerializedName keys. No setters
 * exist, so the values fixed at parsing are the ones every getter returns. A key the JSON leaves
 * out keeps the Java default: false for the flags, 0 for the counts and null for the networks
 * list. AdNetwork repeats this read-only pattern for each entry of that list.
 */
package com.weldenor.app.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Ads settings from ads.php (a bare object, not wrapped in ApiResponse).
 */
public class AdsConfig {
    @SerializedName("ads_enabled")
    private boolean adsEnabled;

    // Seconds between interstitials
    @SerializedName("click_interval")
    private int clickInterval;

    @SerializedName("show_on_start")
    private boolean showOnStart;

    /**
     * A plain int, so a missing key reads as 0.
     */
    @SerializedName("interstitial_frequency")
    private int interstitialFrequency;

    /**
     * Null when the key is absent, and in JSON order otherwise. Callers must check for null before
     * iterating.
     */
    @SerializedName("networks")
    private List<AdNetwork> networks;

    /**
     * One ad network; name is "unity", "applovin" or "startapp".
     */
    public static class AdNetwork {
        @SerializedName("name")
        private String name;

        @SerializedName("label")
        private String label;

        /**
         * Each id below is a raw string and stays null when the network's entry leaves it out.
         */
        @SerializedName("app_id")
        private String appId;

        @SerializedName("banner_id")
        private String bannerId;

        @SerializedName("interstitial_id")
        private String interstitialId;

        @SerializedName("rewarded_id")
        private String rewardedId;

        public String getName() {
            return name;
        }

        public String getLabel() {
            return label;
        }

        public String getAppId() {
            return appId;
        }

        public String getBannerId() {
            return bannerId;
        }

        public String getInterstitialId() {
            return interstitialId;
        }

        public String getRewardedId() {
            return rewardedId;
        }
    }

    public boolean isAdsEnabled() {
        return adsEnabled;
    }

    public int getClickInterval() {
        return clickInterval;
    }

    public boolean isShowOnStart() {
        return showOnStart;
    }

    public int getInterstitialFrequency() {
        return interstitialFrequency;
    }

    /**
     * Returns the parsed list itself, so changes made through it alter this config.
     */
    public List<AdNetwork> getNetworks() {
        return networks;
    }
}
