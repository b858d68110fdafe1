/*
 * Lists episode titles in a RecyclerView and turns row focus and clicks into EpisodeFocusedEvent
 * and EpisodeSelectedEvent posts on the default EventBus. The list and the RecyclerView passed in
 * are kept by reference; each listener asks that RecyclerView for the row's current adapter
 * position and posts the episode at that index. selectedPosition only decides which row is drawn
 * as selected when rows are bound.
 */
package com.quadetra.series.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quadetra.R;
import com.quadetra.series.events.EpisodeFocusedEvent;
import com.quadetra.series.events.EpisodeSelectedEvent;
import com.quadetra.series.model.EpisodesModel;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The episodes of a season in NavSeriesDetails. Focus and click are handed on as events, on the main thread.
 */
public class EpisodeSeasonAdapter extends RecyclerView.Adapter<EpisodeSeasonAdapter.ViewHolder> {

    private final List<EpisodesModel> episodesModels;
    private final RecyclerView recyclerView;
    /**
     * Starts at 0, so the first row is drawn selected until setSelectedPosition is called.
     */
    private int selectedPosition;

    public EpisodeSeasonAdapter(List<EpisodesModel> episodesModels, Context context, RecyclerView recyclerView) {
        this.episodesModels = episodesModels;
        this.recyclerView = recyclerView;
    }

    /**
     * Does not notify the adapter; only rows bound after this call reflect the new value.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.live_menu_item, parent, false));
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Looked up when focus arrives rather than captured when the holder is made,
                    // because a recycled holder is rebound to other rows.
                    int position = recyclerView.getChildAdapterPosition(v);
                    EventBus.getDefault().post(new EpisodeFocusedEvent(episodesModels.get(position), position));
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = recyclerView.getChildAdapterPosition(v);
                EventBus.getDefault().post(new EpisodeSelectedEvent(episodesModels.get(position), position));
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.lblItem.setText(episodesModels.get(position).getTitle());
        holder.itemView.setSelected(position == selectedPosition);
    }

    @Override
    public int getItemCount() {
        return episodesModels.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView lblItem;

        ViewHolder(View itemView) {
            super(itemView);
            // The root of live_menu_item must itself be a TextView for this cast to succeed.
            lblItem = (TextView) itemView;
        }
    }
}
