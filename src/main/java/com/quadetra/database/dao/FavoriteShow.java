/*
 * Room table favorite_show, with one row per seriesId and the series' details stored beside it.
 * rating is a boxed Integer, so that column can hold null where the int columns cannot.
 */
package com.quadetra.database.dao;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "favorite_show")
public class FavoriteShow {

    @PrimaryKey
    public int seriesId;
    public String title;
    public int seasonNum;
    public int catId;
    public String cover;
    public String coverBig;
    public String genre;
    public String plot;
    public String cast;
    public Integer rating;
    public String director;
    public String releaseDate;
    public int tmdbId;
    public String backdropPath;
    public String youtubeTrailer;
}
