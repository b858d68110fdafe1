/*
 * Holds a live category and its position as one event payload; position is a boxed Integer and may
 * be null.
 */
package com.quadetra.live.event;

import com.quadetra.live.model.LiveCatModel;

public class LiveCategoryFocusEvent {


    public LiveCatModel liveCatModel;
    public Integer position;


    public LiveCategoryFocusEvent(LiveCatModel liveCatModel, Integer position) {

        this.liveCatModel = liveCatModel;
        this.position = position;

    }

}
