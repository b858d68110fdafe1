/*
 * Room DAO that reads favorite_show rows, all of them or those of one seriesId, and deletes all
 * rows or one. Because insert uses REPLACE, inserting a seriesId that already exists overwrites
 * its row. A seriesId with no row gives an empty list.
 */
package com.quadetra.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface FavoriteShowDao {

    @Query("SELECT * FROM favorite_show")
    List<FavoriteShow> getAllFavoriteShow();

    @Query("SELECT * FROM favorite_show WHERE seriesId = :seriesId")
    List<FavoriteShow> getFavoriteShow(int seriesId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertFavoriteShow(FavoriteShow favoriteShow);

    @Query("DELETE FROM favorite_show")
    void deleteAllFavoriteShow();

    @Query("DELETE FROM favorite_show WHERE seriesId = :seriesId")
    void deleteFavoriteShow(int seriesId);
}
