/*
 * Room DAO that empties favorite_movie, either every row or only the rows with one type value.
 */
package com.quadetra.database.dao;

import androidx.room.Dao;
import androidx.room.Query;

@Dao
public interface FavoriteMovieDao {

    @Query("DELETE FROM favorite_movie WHERE type = :type")
    void deleteMoviesByType(int type);

    @Query("DELETE FROM favorite_movie")
    void deleteAllMovies();
}
