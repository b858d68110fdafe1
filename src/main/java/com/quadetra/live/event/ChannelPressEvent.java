/*
 * Carries a pressed channel, the card's index inside its row and that row's index, plus a boxed
 * movieFocused flag that may be null; fields stay public and writable.
 */
package com.quadetra.live.event;

import com.quadetra.live.model.LiveChanModel;

public class ChannelPressEvent {

    public LiveChanModel liveChanModel;
    public Boolean movieFocused;
    public int selectedItem;
    public int selectedRow;

    public ChannelPressEvent(LiveChanModel liveChanModel, Boolean movieFocused, int selectedItem, int selectedRow) {

        this.liveChanModel = liveChanModel;
        this.movieFocused = movieFocused;
        this.selectedItem = selectedItem;
        this.selectedRow = selectedRow;
    }
}
