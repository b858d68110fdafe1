package com.quadetra.series.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An episode of the backend's api/episode list. Its info (releasedate, plot, duration_secs, rating,
 * movie_image) arrives as a JSON string. An id of "6619745" marks a season without episodes.
 */
public class EpisodesModel implements Serializable {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("info")
    @Expose
    private String episodeInfo;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getEpisodeInfo() {
        return episodeInfo;
    }
}
