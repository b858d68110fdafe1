/*
 * Room table series_watched, with one row per seriesId, recording where a series was last watched:
 * a season and an episode value plus a season position and an episode position. The fields are
 * private, so Room maps each column through its getter and setter pair. Removing either half of a
 * pair breaks that column's mapping.
 */
package com.quadetra.database.dao;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "series_watched")
public class SeriesWatched {

    @PrimaryKey
    private int seriesId;
    private int seriesSeason;
    private int seriesEpisode;
    private int seasonPosition;
    private int episodePosition;

    public int getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(int seriesId) {
        this.seriesId = seriesId;
    }

    public int getSeriesSeason() {
        return seriesSeason;
    }

    public void setSeriesSeason(int seriesSeason) {
        this.seriesSeason = seriesSeason;
    }

    public int getSeriesEpisode() {
        return seriesEpisode;
    }

    public void setSeriesEpisode(int seriesEpisode) {
        this.seriesEpisode = seriesEpisode;
    }

    public int getSeasonPosition() {
        return seasonPosition;
    }

    public void setSeasonPosition(int seasonPosition) {
        this.seasonPosition = seasonPosition;
    }

    public int getEpisodePosition() {
        return episodePosition;
    }

    public void setEpisodePosition(int episodePosition) {
        this.episodePosition = episodePosition;
    }
}
