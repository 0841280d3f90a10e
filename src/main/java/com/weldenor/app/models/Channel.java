/*
 * Carries one live channel, filled either by Gson through the annotated keys or field by field
 * through the setters. Hand-built channels have no setter for active or qualities, so they report
 * false from isActive and null from getQualities. hasQualities lets callers test for streams
 * without a null check. getLocalizedName chooses between the two name fields and falls back when
 * the preferred one is blank.
 */
package com.weldenor.app.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A live channel. Parsed by Gson from get_data.php?type=channels, or built by hand from the IPTV
 * server's get_live_streams.
 */
public class Channel {
    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("name_ar")
    private String nameAr;

    @SerializedName("image")
    private String image;

    @SerializedName("stream_url")
    private String streamUrl;

    @SerializedName("stream_type")
    private String streamType;

    /**
     * An int here, while Category keeps its IPTV category id as a String.
     */
    @SerializedName("category_id")
    private int categoryId;

    /**
     * No setter exists, so only Gson can make this true.
     */
    @SerializedName("is_active")
    private boolean active;

    /**
     * Null for hand-built channels or when the key is missing.
     */
    @SerializedName("qualities")
    private List<Quality> qualities;

    /**
     * One selectable stream of a channel; type is "hls", "m3u8", "youtube" or "embed".
     */
    public static class Quality {
        @SerializedName("name")
        private String name;

        @SerializedName("url")
        private String url;

        @SerializedName("type")
        private String type;

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public String getType() {
            return type;
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameAr() {
        return nameAr;
    }

    public void setNameAr(String nameAr) {
        this.nameAr = nameAr;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public String getStreamType() {
        return streamType;
    }

    public void setStreamType(String streamType) {
        this.streamType = streamType;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public boolean isActive() {
        return active;
    }

    public List<Quality> getQualities() {
        return qualities;
    }

    /**
     * True only for a non-null list with at least one entry.
     */
    public boolean hasQualities() {
        return qualities != null && !qualities.isEmpty();
    }

    /**
     * The name in the chosen language; an empty one falls back to the other language.
     */
    public String getLocalizedName(boolean isArabic) {
        String first = isArabic ? nameAr : name;
        String other = isArabic ? name : nameAr;
        // For example, with isArabic true, nameAr "" and name "News" the result is "News". When
        // both names are null or empty, the other value is returned as is, so null can come back.
        return first != null && !first.isEmpty() ? first : other;
    }
}
