/*
 * Bean of twelve String fields with no logic: every field starts null and changes only through its
 * setter, which stores the argument as given, without trimming or checks.
 */
package com.quadetra.trailer.model;

/**
 * What the trailer dialog shows, filled by the screen that opens it.
 */
public class TrailerModel {

    private String movieName;
    private String moviePoster;
    /**
     * Kept exactly as the caller sets it; nothing here turns it into a link or checks its form.
     */
    private String youtubeSource;
    private String imdbId;
    /**
     * Duration, ratings and year are text, so an empty or non-numeric value passes through
     * unchanged and any parsing is the reader's job.
     */
    private String movieDuration;
    private String movieGenre;
    private String ratings;
    private String movieYear;
    private String movieDescription;
    /**
     * Cast is one string, not a list; any separator between names is whatever the setter received.
     */
    private String cast;
    private String director;
    private String movieBackdrop;

    /**
     * Returns null until setMovieName has been called.
     */
    public String getMovieName() {
        return movieName;
    }

    /**
     * Setting null clears the field back to its start state; a later set overwrites the earlier
     * value.
     */
    public void setMovieName(String movieName) {
        this.movieName = movieName;
    }

    public void setMoviePoster(String moviePoster) {
        this.moviePoster = moviePoster;
    }

    public String getYoutubeSource() {
        return youtubeSource;
    }

    public void setYoutubeSource(String youtubeSource) {
        this.youtubeSource = youtubeSource;
    }

    public void setImdbId(String imdbId) {
        this.imdbId = imdbId;
    }

    public void setMovieDuration(String movieDuration) {
        this.movieDuration = movieDuration;
    }

    public String getMovieGenre() {
        return movieGenre;
    }

    public void setMovieGenre(String movieGenre) {
        this.movieGenre = movieGenre;
    }

    public String getRatings() {
        return ratings;
    }

    public void setRatings(String ratings) {
        this.ratings = ratings;
    }

    public String getMovieYear() {
        return movieYear;
    }

    public void setMovieYear(String movieYear) {
        this.movieYear = movieYear;
    }

    public String getMovieDescription() {
        return movieDescription;
    }

    public void setMovieDescription(String movieDescription) {
        this.movieDescription = movieDescription;
    }

    public String getCast() {
        return cast;
    }

    public void setCast(String cast) {
        this.cast = cast;
    }

    public String getDirector() {
        return director;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public String getMovieBackdrop() {
        return movieBackdrop;
    }

    public void setMovieBackdrop(String movieBackdrop) {
        this.movieBackdrop = movieBackdrop;
    }
}
