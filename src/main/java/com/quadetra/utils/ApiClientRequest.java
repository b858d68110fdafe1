/*
 * Declares Retrofit calls to one PHP endpoint, where the action query value picks what the server
 * returns and username and password go as query parameters on every request. Each method returns
 * an unexecuted Call that the caller runs with execute() or enqueue(). The Retrofit instance's
 * converter maps the JSON body to the declared model type.
 */
package com.quadetra.utils;

import com.quadetra.live.model.LiveCatModel;
import com.quadetra.live.model.LiveChanModel;
import com.quadetra.live.model.LiveEpgModels;
import com.quadetra.movie.model.MovieNativeModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiClientRequest {

    /**
     * The leading slash makes this path resolve from the host root of the base URL, dropping any
     * path the base URL carries.
     */
    @GET("/player_api.php?")
    Call<List<MovieNativeModel>> getAllMovies(
            @Query("username") String username,
            @Query("password") String password,
            @Query("action") String action
    );

    @GET("/player_api.php?")
    Call<List<LiveCatModel>> getLiveCat(
            @Query("username") String username,
            @Query("password") String password,
            @Query("action") String action
    );


    @GET("/player_api.php?")
    Call<List<LiveChanModel>> getLiveByCat(
            @Query("username") String username,
            @Query("password") String password,
            @Query("action") String action,
            @Query("category_id") String category_id
    );

    @GET("/player_api.php?")
    Call<List<LiveChanModel>> getLiveStreams(
            @Query("username") String username,
            @Query("password") String password,
            @Query("action") String action
    );

    /**
     * Returns a single LiveEpgModels object rather than a list, and Retrofit leaves a null limit
     * out of the query string.
     */
    @GET("/player_api.php?")
    Call<LiveEpgModels> getLiveStreamsEpg(
            @Query("username") String username,
            @Query("password") String password,
            @Query("action") String action,
            @Query("stream_id") String stream_id,
            @Query("limit") String limit
    );

}
