/*
 * Room table demand_request, with one row for each integer id.
 */
package com.quadetra.database.dao;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "demand_request")
public class DemandRequest {

    @PrimaryKey
    public int id;
}
