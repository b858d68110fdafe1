/*
 * Carries the season whose row gained focus in SeasonMenuAdapter.
 */
package com.quadetra.series.events;

import com.quadetra.series.model.SeasonsModel;

public class SeasonFocusEvent {

    public SeasonsModel seasonsModel;

    public SeasonFocusEvent(SeasonsModel seasonsModel) {
        this.seasonsModel = seasonsModel;
    }
}
