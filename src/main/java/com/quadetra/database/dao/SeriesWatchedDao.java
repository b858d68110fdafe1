/*
 * Room DAO for series_watched. updateLastWatched only changes a row that already exists and does
 * nothing when the seriesId has no row. insertLastWatched creates the row, or replaces it because
 * of REPLACE. getLastWatched returns zero rows or one row, since seriesId is the primary key.
 */
package com.quadetra.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface SeriesWatchedDao {

    @Query("DELETE FROM series_watched")
    void deleteAllWatched();

    @Query("SELECT * FROM series_watched WHERE seriesId = :seriesId")
    List<SeriesWatched> getLastWatched(int seriesId);

    @Query("UPDATE series_watched SET seriesSeason = :seasonId, seriesEpisode = :episodeId, seasonPosition = :seasonPosition,"
            + " episodePosition = :episodePosition WHERE seriesId = :seriesId")
    void updateLastWatched(int seasonId, int episodeId, int seasonPosition, int episodePosition, int seriesId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertLastWatched(SeriesWatched seriesWatched);
}
