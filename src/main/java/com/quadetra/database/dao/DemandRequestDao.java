/*
 * Room DAO whose single query deletes every demand_request row.
 */
package com.quadetra.database.dao;

import androidx.room.Dao;
import androidx.room.Query;

@Dao
public interface DemandRequestDao {

    @Query("DELETE FROM demand_request")
    void deleteAllDemand();
}
