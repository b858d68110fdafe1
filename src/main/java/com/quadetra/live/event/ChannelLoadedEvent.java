package com.quadetra.live.event;

/**
 * How loading the channels went: ChannelFragment tells loaded and message, OnScreenChannelFragment
 * also a state ("loading" or "finish") and a position.
 */
public class ChannelLoadedEvent {

    public String state;
    public boolean loaded;
    public int position;
    public String message;

    public ChannelLoadedEvent(boolean loaded, String message) {
        this.loaded = loaded;
        this.message = message;
    }

    public ChannelLoadedEvent(String state, boolean loaded, int position, String message) {
        this.state = state;
        this.loaded = loaded;
        this.position = position;
        this.message = message;
    }
}
