package com.quadetra.live.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The playlist server's get_short_epg reply: the programmes of one channel from now on.
 */
public class LiveEpgModels {

    @SerializedName("epg_listings")
    @Expose
    private List<EpgListing> epgListings;

    public List<EpgListing> getEpgListings() {
        return epgListings;
    }
}
