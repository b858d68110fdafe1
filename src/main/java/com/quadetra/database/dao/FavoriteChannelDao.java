/*
 * Room DAO whose single query deletes every favorite_channel row.
 */
package com.quadetra.database.dao;

import androidx.room.Dao;
import androidx.room.Query;

@Dao
public interface FavoriteChannelDao {

    @Query("DELETE FROM favorite_channel")
    void deleteAllChannel();
}
