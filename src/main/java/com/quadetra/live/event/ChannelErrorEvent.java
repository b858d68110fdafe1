/*
 * Event payload holding one public, mutable flag for a channel error state.
 */
package com.quadetra.live.event;

public class ChannelErrorEvent {
    public boolean error;

    public ChannelErrorEvent(boolean error) {
        this.error = error;
    }
}
