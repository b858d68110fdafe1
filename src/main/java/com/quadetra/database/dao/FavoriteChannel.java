/*
 * Room table favorite_channel, with one row for each channel stream id.
 */
package com.quadetra.database.dao;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "favorite_channel")
public class FavoriteChannel {

    @PrimaryKey
    public int streamId;
}
