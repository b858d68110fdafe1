package com.quadetra.series.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A season of the backend's api/season list. An id of 6619745 marks a series without seasons.
 */
public class SeasonsModel {

    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("season_number")
    @Expose
    private int seasonNumber;
    @SerializedName("overview")
    @Expose
    private String overview;

    public int getId() {
        return id;
    }

    public int getSeasonNumber() {
        return seasonNumber;
    }

    public String getOverview() {
        return overview;
    }
}
