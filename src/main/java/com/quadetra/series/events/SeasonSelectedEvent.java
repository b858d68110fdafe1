/*
 * Carries the season whose row was clicked in SeasonMenuAdapter.
 */
package com.quadetra.series.events;

import com.quadetra.series.model.SeasonsModel;

public class SeasonSelectedEvent {

    public SeasonsModel seasonsModel;

    public SeasonSelectedEvent(SeasonsModel seasonsModel) {
        this.seasonsModel = seasonsModel;
    }
}
