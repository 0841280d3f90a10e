/*
 * Holds one series, filled through setters with the same pattern as Movie but with no play URL.
 * cover is a field of its own here rather than an alias of an icon. num, title, cast, director and
 * rating5based are write-only, with setters but no getters. All fields are Strings, so the object
 * can be serialized whole. getRatingValue converts the text rating to a number for sorting or
 * display.
 */
package com.weldenor.app.models;

import java.io.Serializable;

/**
 * A series built by hand from the IPTV server's get_series. Serializable because it travels in
 * the "series" intent extra.
 */
public class Series implements Serializable {
    private String seriesId;
    private String num;
    private String name;
    private String title;
    private String cover;
    private String plot;
    private String cast;
    private String director;
    private String genre;
    private String releaseDate;
    /**
     * Kept as text and parsed only when getRatingValue is called.
     */
    private String rating;
    private String rating5based;
    private String categoryId;

    public String getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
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

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getPlot() {
        return plot;
    }

    public void setPlot(String plot) {
        this.plot = plot;
    }

    public void setCast(String cast) {
        this.cast = cast;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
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
        // Null must be caught here because Double.parseDouble throws NullPointerException on it,
        // and the catch below handles only NumberFormatException.
        if (rating == null || rating.isEmpty()) {
            return 0;
        }
        try {
            // For example, "8.2" gives 8.2, "" returns 0 from the check above, and "abc" returns 0
            // from the catch.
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
}
