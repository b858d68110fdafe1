/*
 * Result of PopcornMovieFragment's load: whether rows were shown, plus either done or the message
 * to display.
 */
package com.quadetra.popcorn.event;

public class PopcornMovieLoadEvent {

    public boolean loaded;
    public String message;

    public PopcornMovieLoadEvent(boolean loaded, String message) {
        this.loaded = loaded;
        this.message = message;
    }
}
