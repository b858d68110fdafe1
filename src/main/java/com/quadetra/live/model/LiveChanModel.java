/*
 * Gson fills the fields from the JSON keys named in each SerializedName, and there are only
 * getters. streamId is parsed as a number, while categoryId stays a string like the id of the
 * category model. name and streamIcon supply the list labels and the card logos.
 */
package com.quadetra.live.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A live channel, from the playlist server's get_live_streams.
 */
public class LiveChanModel {

    @SerializedName("stream_id")
    @Expose
    private int streamId;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("stream_icon")
    @Expose
    private String streamIcon;
    @SerializedName("category_id")
    @Expose
    private String categoryId;

    public int getStreamId() {
        return streamId;
    }

    public String getName() {
        return name;
    }

    public String getStreamIcon() {
        return streamIcon;
    }

    public String getCategoryId() {
        return categoryId;
    }
}
