/*
 * Declares the Room database over five entity tables and exposes one DAO per table, and Room
 * generates the implementation that FlexIptvApp.getDatabase builds. The schema is version 1 with
 * no exported schema file. If a column or table of any listed entity changes, the version must be
 * raised, or Room refuses to open a database file written with the old schema.
 */
package com.quadetra.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.quadetra.database.dao.DemandRequest;
import com.quadetra.database.dao.DemandRequestDao;
import com.quadetra.database.dao.FavoriteChannel;
import com.quadetra.database.dao.FavoriteChannelDao;
import com.quadetra.database.dao.FavoriteMovie;
import com.quadetra.database.dao.FavoriteMovieDao;
import com.quadetra.database.dao.FavoriteShow;
import com.quadetra.database.dao.FavoriteShowDao;
import com.quadetra.database.dao.SeriesWatched;
import com.quadetra.database.dao.SeriesWatchedDao;

@Database(entities = {FavoriteChannel.class, FavoriteMovie.class, SeriesWatched.class, DemandRequest.class,
        FavoriteShow.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    public abstract FavoriteChannelDao favoriteChannelDao();

    public abstract FavoriteMovieDao favoriteMovieDao();

    public abstract SeriesWatchedDao seriesWatchedDao();

    public abstract DemandRequestDao demandRequestDao();

    public abstract FavoriteShowDao favoriteShowDao();
}
