/*
 * Bundles a live category with its position for posting as an event; the boxed Integer position
 * may be null.
 */
package com.quadetra.live.event;

import com.quadetra.live.model.LiveCatModel;

public class LiveCategoryPlayerSelectedEvent {


    public LiveCatModel liveCatModel;
    public Integer position;


    public LiveCategoryPlayerSelectedEvent(LiveCatModel liveCatModel, Integer position) {

        this.liveCatModel = liveCatModel;
        this.position = position;

    }

}
