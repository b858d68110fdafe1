/*
 * EventBus message holding the channel clicked in ChannelLiveOnScreenAdapter's on-screen channel
 * list.
 */
package com.quadetra.live.event;

import com.quadetra.live.model.LiveChanModel;

public class LiveChannelSelectedEvent {

    public LiveChanModel liveChannelModel;

    public LiveChannelSelectedEvent(LiveChanModel liveChannelModel) {
        this.liveChannelModel = liveChannelModel;
    }
}
