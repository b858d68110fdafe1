/*
 * Gson target for one movie entry; each field is filled from the JSON key in its SerializedName,
 * and the getters only return the stored values. Fields absent from the JSON keep Java defaults: 0
 * for id, null for the strings.
 */
package com.quadetra.popcorn.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A movie of the backend's api/popcorn list. A genre entry has id 661974 and imdb id "661974", its genre as the title.
 */
public class MoviePopcornModel implements Serializable {

    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("imdb_id")
    @Expose
    private String imdbId;
    /**
     * PopcornPreviewFragment upper-cases this, so a null title stops that preview from filling.
     */
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("year")
    @Expose
    private String year;
    @SerializedName("genres")
    @Expose
    private String genres;
    @SerializedName("plot")
    @Expose
    private String plot;
    @SerializedName("poster")
    @Expose
    private String poster;
    /**
     * Passed straight to Glide as the preview's image source.
     */
    @SerializedName("backdrop")
    @Expose
    private String backdrop;

    public int getId() {
        return id;
    }

    public String getImdbId() {
        return imdbId;
    }

    public String getTitle() {
        return title;
    }

    public String getYear() {
        return year;
    }

    public String getGenres() {
        return genres;
    }

    public String getPlot() {
        return plot;
    }

    public String getPoster() {
        return poster;
    }

    public String getBackdrop() {
        return backdrop;
    }
}
