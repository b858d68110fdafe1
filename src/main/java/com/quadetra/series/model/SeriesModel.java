/*
 * Gson model of a series; each field comes from the JSON key named in its SerializedName, and the
 * getters return it unchanged. Serializable, so it can be put in a Bundle or Intent extra. Absent
 * keys leave seriesId at 0 and the rest null.
 */
package com.quadetra.series.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A series of the playlist, as the series screens hand it to NavSeriesDetails.
 */
public class SeriesModel implements Serializable {

    @SerializedName("series_id")
    @Expose
    private int seriesId;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("plot")
    @Expose
    private String plot;
    /**
     * A list of backdrop entries rather than one string, so callers must pick an entry and handle
     * an empty or null list.
     */
    @SerializedName("backdrop_path")
    @Expose
    private List<String> backdropPath;
    @SerializedName("cover")
    @Expose
    private String cover;
    @SerializedName("youtube_trailer")
    @Expose
    private String youtubeTrailer;
    @SerializedName("genre")
    @Expose
    private String genre;
    @SerializedName("rating")
    @Expose
    private String rating;
    /**
     * Unlike the other keys this one is camelCase in the JSON, and it must match exactly.
     */
    @SerializedName("releaseDate")
    @Expose
    private String releaseDate;
    @SerializedName("cast")
    @Expose
    private String cast;
    @SerializedName("director")
    @Expose
    private String director;
    /**
     * Held as a string although seriesId is an int.
     */
    @SerializedName("category_id")
    @Expose
    private String categoryId;

    public int getSeriesId() {
        return seriesId;
    }

    public String getName() {
        return name;
    }

    public String getPlot() {
        return plot;
    }

    public List<String> getBackdropPath() {
        return backdropPath;
    }

    public String getCover() {
        return cover;
    }

    public String getYoutubeTrailer() {
        return youtubeTrailer;
    }

    public String getGenre() {
        return genre;
    }

    public String getRating() {
        return rating;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public String getCast() {
        return cast;
    }

    public String getDirector() {
        return director;
    }

    public String getCategoryId() {
        return categoryId;
    }
}
