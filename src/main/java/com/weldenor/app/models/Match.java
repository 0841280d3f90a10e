/*
 * Holds one match, filled by setters for matches.php rows or by Gson for get_match.php. The
 * servers list has no setter, so only a Gson-parsed match can return a non-null list from
 * getServers. channelId, channelImage and status have setters but no getters, so they are written
 * here but cannot be read back through this class. Each team, league and channel name comes as a
 * plain and an _ar pair. Unlike Channel, this class offers no localized chooser, so callers pick
 * the language themselves. Booleans read false when unset or missing.
 */
package com.weldenor.app.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A match. Built by hand from matches.php, or parsed by Gson from get_match.php, which adds the
 * servers list.
 */
public class Match {
    @SerializedName("id")
    private int id;

    @SerializedName("team1")
    private String team1;

    @SerializedName("team1_ar")
    private String team1Ar;

    @SerializedName("team1_logo")
    private String team1Logo;

    @SerializedName("team2")
    private String team2;

    @SerializedName("team2_ar")
    private String team2Ar;

    @SerializedName("team2_logo")
    private String team2Logo;

    @SerializedName("league")
    private String league;

    @SerializedName("league_ar")
    private String leagueAr;

    /**
     * Date and time stay raw strings, and nothing here parses or checks their format.
     */
    @SerializedName("match_date")
    private String matchDate;

    @SerializedName("match_time")
    private String matchTime;

    /**
     * Write-only: it has a setter but no getter.
     */
    @SerializedName("channel_id")
    private int channelId;

    @SerializedName("channel_name")
    private String channelName;

    @SerializedName("channel_name_ar")
    private String channelNameAr;

    /**
     * Write-only as well, with no matching getter.
     */
    @SerializedName("channel_image")
    private String channelImage;

    @SerializedName("stream_url")
    private String streamUrl;

    @SerializedName("stream_type")
    private String streamType;

    /**
     * False when the key is missing or was never set.
     */
    @SerializedName("is_live")
    private boolean live;

    @SerializedName("is_featured")
    private boolean featured;

    /**
     * Write-only; no getter exposes it.
     */
    @SerializedName("status")
    private String status;

    /**
     * Null for hand-built matches and when the key is absent. Each Server reports "" for a missing
     * URL and "hls" for a missing type.
     */
    @SerializedName("servers")
    private List<Server> servers;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTeam1() {
        return team1;
    }

    public void setTeam1(String team1) {
        this.team1 = team1;
    }

    public String getTeam1Ar() {
        return team1Ar;
    }

    public void setTeam1Ar(String team1Ar) {
        this.team1Ar = team1Ar;
    }

    public String getTeam1Logo() {
        return team1Logo;
    }

    public void setTeam1Logo(String team1Logo) {
        this.team1Logo = team1Logo;
    }

    public String getTeam2() {
        return team2;
    }

    public void setTeam2(String team2) {
        this.team2 = team2;
    }

    public String getTeam2Ar() {
        return team2Ar;
    }

    public void setTeam2Ar(String team2Ar) {
        this.team2Ar = team2Ar;
    }

    public String getTeam2Logo() {
        return team2Logo;
    }

    public void setTeam2Logo(String team2Logo) {
        this.team2Logo = team2Logo;
    }

    public String getLeague() {
        return league;
    }

    public void setLeague(String league) {
        this.league = league;
    }

    public String getLeagueAr() {
        return leagueAr;
    }

    public void setLeagueAr(String leagueAr) {
        this.leagueAr = leagueAr;
    }

    public String getMatchDate() {
        return matchDate;
    }

    public void setMatchDate(String matchDate) {
        this.matchDate = matchDate;
    }

    public String getMatchTime() {
        return matchTime;
    }

    public void setMatchTime(String matchTime) {
        this.matchTime = matchTime;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelNameAr() {
        return channelNameAr;
    }

    public void setChannelNameAr(String channelNameAr) {
        this.channelNameAr = channelNameAr;
    }

    public void setChannelImage(String channelImage) {
        this.channelImage = channelImage;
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

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public boolean isFeatured() {
        return featured;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<Server> getServers() {
        return servers;
    }
}
