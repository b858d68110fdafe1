/*
 * Lists seasons as labels in a RecyclerView and posts SeasonFocusEvent on focus gain and
 * SeasonSelectedEvent on click to the default EventBus. Listeners are attached once per holder and
 * look up the season by the row's current adapter position in the RecyclerView given to the
 * constructor, so they stay correct when holders are recycled. Unlike the episode list, no row is
 * marked selected.
 */
package com.quadetra.series.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quadetra.R;
import com.quadetra.series.events.SeasonFocusEvent;
import com.quadetra.series.events.SeasonSelectedEvent;
import com.quadetra.series.model.SeasonsModel;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The seasons of NavSeriesDetails as "SEASON n". Focus and click are handed on as events.
 */
public class SeasonMenuAdapter extends RecyclerView.Adapter<SeasonMenuAdapter.ViewHolder> {

    private final List<SeasonsModel> seasonsModels;
    private final RecyclerView recyclerView;

    public SeasonMenuAdapter(List<SeasonsModel> seasonsModels, Context context, RecyclerView recyclerView) {
        this.seasonsModels = seasonsModels;
        this.recyclerView = recyclerView;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.live_menu_item, parent, false));
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Only gaining focus posts; losing focus is ignored. The event carries the
                    // season alone, without its position.
                    EventBus.getDefault().post(new SeasonFocusEvent(seasonsModels.get(recyclerView.getChildAdapterPosition(v))));
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new SeasonSelectedEvent(seasonsModels.get(recyclerView.getChildAdapterPosition(v))));
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A season number of 2 yields the label "SEASON 2".
        holder.lblItem.setText("SEASON " + seasonsModels.get(position).getSeasonNumber());
    }

    @Override
    public int getItemCount() {
        return seasonsModels.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView lblItem;

        ViewHolder(View itemView) {
            super(itemView);
            // The inflated live_menu_item root must be a TextView.
            lblItem = (TextView) itemView;
        }
    }
}
