package com.quadetra.movie.model;

/**
 * A movie of the playlist server. Only the element type of ApiClientRequest.getAllMovies, which nothing calls.
 */
public class MovieNativeModel {
}
