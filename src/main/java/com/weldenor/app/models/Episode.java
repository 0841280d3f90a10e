/*
 * Holds one episode, filled only through setters and read through getters. It has no Gson keys
 * and, unlike Movie and Series, is not Serializable. Numeric fields read 0 and strings read null
 * until they are set.
 */
package com.weldenor.app.models;

/**
 * An episode built by hand from the IPTV server's get_series_info.
 */
public class Episode {
    private String id;
    private int episodeNum;
    private String title;
    private int seasonNum;
    private String duration;
    /**
     * A double here, while Movie and Series store the rating as a String and parse it on demand.
     */
    private double rating;
    private String plot;
    private String streamUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getEpisodeNum() {
        return episodeNum;
    }

    public void setEpisodeNum(int episodeNum) {
        this.episodeNum = episodeNum;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSeasonNum() {
        return seasonNum;
    }

    public void setSeasonNum(int seasonNum) {
        this.seasonNum = seasonNum;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    /**
     * There is no getter, so the plot can be stored but not read back through this class.
     */
    public void setPlot(String plot) {
        this.plot = plot;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }
}
