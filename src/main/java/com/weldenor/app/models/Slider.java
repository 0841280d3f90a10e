package com.weldenor.app.models;

import com.google.gson.annotations.SerializedName;

/**
 * A home slider item (get_data.php?type=sliders). link is http(s)://…, channel:N, category:N or
 * match:N.
 */
public class Slider {
    @SerializedName("title")
    private String title;

    @SerializedName("title_ar")
    private String titleAr;

    @SerializedName("image")
    private String image;

    @SerializedName("channel_id")
    private int channelId;

    @SerializedName("link")
    private String link;

    /**
     * The title in the chosen language; an empty one falls back to the other language.
     */
    public String getLocalizedTitle(boolean isArabic) {
        String first = isArabic ? titleAr : title;
        String other = isArabic ? title : titleAr;
        return first != null && !first.isEmpty() ? first : other;
    }

    public String getImage() {
        return image;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getLink() {
        return link;
    }
}
