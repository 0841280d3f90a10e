package com.weldenor.app.models;

import com.google.gson.annotations.SerializedName;

/**
 * One stream server of a match (get_match.php "servers"); type is youtube, hls, m3u8, embed or
 * browser.
 */
public class Server {
    @SerializedName("name")
    private String name;

    @SerializedName("url")
    private String url;

    @SerializedName("type")
    private String type;

    public String getName() {
        return name;
    }

    // Callers call equals on the URL, so a missing one answers "".
    public String getUrl() {
        return url != null ? url : "";
    }

    // Callers lower-case the type, so a missing one answers "hls", the default stream type.
    public String getType() {
        return type != null ? type : "hls";
    }
}
