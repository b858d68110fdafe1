package com.quadetra.live.event;

/**
 * How loading the categories went: LiveCategoryFragment tells loaded and message,
 * OnScreenCategoryFragment also a state and a position.
 */
public class LiveCategoryLoadEvent {

    public String state;
    public boolean loaded;
    public int position;
    public String message;

    public LiveCategoryLoadEvent(boolean loaded, String message) {
        this.loaded = loaded;
        this.message = message;
    }

    public LiveCategoryLoadEvent(String state, boolean loaded, int position, String message) {
        this.state = state;
        this.loaded = loaded;
        this.position = position;
        this.message = message;
    }
}
