/*
 * Room table favorite_movie, keyed by movie id, with an integer type.
 */
package com.quadetra.database.dao;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "favorite_movie")
public class FavoriteMovie {

    @PrimaryKey
    public int movieId;
    public int type;
}
