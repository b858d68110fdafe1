/*
 * Carries the clicked episode and its adapter position from EpisodeSeasonAdapter to EventBus
 * subscribers.
 */
package com.quadetra.series.events;

import com.quadetra.series.model.EpisodesModel;

public class EpisodeSelectedEvent {

    public EpisodesModel episodeModel;
    public int selectedPosition;

    public EpisodeSelectedEvent(EpisodesModel episodeModel, int selectedPosition) {
        this.episodeModel = episodeModel;
        this.selectedPosition = selectedPosition;
    }
}
