/*
 * Carries the focused episode and its adapter position from EpisodeSeasonAdapter to EventBus
 * subscribers.
 */
package com.quadetra.series.events;

import com.quadetra.series.model.EpisodesModel;

public class EpisodeFocusedEvent {

    public EpisodesModel episodeModel;
    public int selectedPosition;

    public EpisodeFocusedEvent(EpisodesModel episodeModel, int selectedPosition) {
        this.episodeModel = episodeModel;
        this.selectedPosition = selectedPosition;
    }
}
