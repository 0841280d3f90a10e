/*
 * Holds one VOD item, filled field by field through setters, with more fields added as fuller
 * detail arrives. Every field is a String or a String[], so Java serialization can carry the whole
 * object. Several fields have setters but no getters, so they are stored without being readable
 * here: num, title, rating5based, containerExtension, cast, director and durationSecs.
 * getRatingValue turns the text rating into a number. getMovieUrl joins the stream id and
 * container extension with the caller's server and account details.
 */
package com.weldenor.app.models;

import java.io.Serializable;

/**
 * A VOD item built by hand from the IPTV server's get_vod_streams, completed by get_vod_info.
 * Serializable because it travels in the "movie" intent extra.
 */
public class Movie implements Serializable {
    private String streamId;
    private String num;
    private String name;
    private String title;
    private String streamIcon;
    /**
     * Kept as text; getRatingValue is the numeric view of it.
     */
    private String rating;
    private String rating5based;
    private String categoryId;
    private String containerExtension;
    private String plot;
    private String genre;
    private String cast;
    private String director;
    private String releaseDate;
    private String duration;
    private String durationSecs;
    /**
     * The same array reference is stored and returned, so changes made through either side are
     * shared.
     */
    private String[] backdropPath;

    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStreamIcon() {
        return streamIcon;
    }

    public void setStreamIcon(String streamIcon) {
        this.streamIcon = streamIcon;
    }

    // The server gives no separate cover, so the poster is the stream icon.
    public String getCover() {
        return streamIcon;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    /**
     * The rating as a number; an empty or non-numeric rating gives 0.
     */
    public double getRatingValue() {
        // The null check is needed because Double.parseDouble throws NullPointerException on null,
        // which the catch below does not handle.
        if (rating == null || rating.isEmpty()) {
            return 0;
        }
        try {
            // For example, "7.5" gives 7.5 and " 8 " gives 8.0 because surrounding spaces are
            // trimmed, while "N/A" falls to the catch and gives 0.
            return Double.parseDouble(rating);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setRating5based(String rating5based) {
        this.rating5based = rating5based;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setContainerExtension(String containerExtension) {
        this.containerExtension = containerExtension;
    }

    public String getPlot() {
        return plot;
    }

    public void setPlot(String plot) {
        this.plot = plot;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setCast(String cast) {
        this.cast = cast;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setDurationSecs(String durationSecs) {
        this.durationSecs = durationSecs;
    }

    public String[] getBackdropPath() {
        return backdropPath;
    }

    public void setBackdropPath(String[] backdropPath) {
        this.backdropPath = backdropPath;
    }

    /**
     * Play URL, built like the live and series URLs: {server}/movie/{user}/{pass}/{stream_id}.{ext}.
     */
    public String getMovieUrl(String serverUrl, String username, String password) {
        // Plain concatenation with no separator handling: server "S", user "u", pass "p", stream
        // id "123" and extension "mp4" give "S/movie/u/p/123.mp4". A field never set appears as
        // the text "null".
        return serverUrl + "/movie/" + username + "/" + password + "/" + streamId + "." + containerExtension;
    }
}
