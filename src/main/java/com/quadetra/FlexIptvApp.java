/*
 * Gives code without a Context access to the running application through getInstance, which
 * returns null until onCreate has run. getDatabase builds the Room database file on its first
 * call, allowing queries on the main thread, and returns that same instance on every later call.
 */
package com.quadetra;

import android.app.Application;

import androidx.room.Room;

import com.quadetra.database.AppDatabase;

public class FlexIptvApp extends Application {

    private static FlexIptvApp instance;
    private AppDatabase database;

    public static FlexIptvApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public AppDatabase getDatabase() {
        if (database == null) {
            database = Room.databaseBuilder(this, AppDatabase.class, "flexiptv.db")
                    .allowMainThreadQueries()
                    .build();
        }
        return database;
    }
}
