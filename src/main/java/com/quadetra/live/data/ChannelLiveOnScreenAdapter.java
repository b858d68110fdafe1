/*
 * Lists live channel names in the on-screen VerticalGridView. A click saves the row's adapter
 * position as the last live channel position and posts a LiveChannelSelectedEvent that carries
 * that channel. No stream id or name is saved, only the position. A saved position therefore
 * points to the same channel only while the list keeps the same order.
 */
package com.quadetra.live.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.quadetra.R;
import com.quadetra.live.event.LiveChannelSelectedEvent;
import com.quadetra.live.model.LiveChanModel;
import com.quadetra.utils.AppPreferences;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The channels of OnScreenChannelFragment. A clicked channel's position is stored and the channel handed on.
 */
public class ChannelLiveOnScreenAdapter extends RecyclerView.Adapter<ChannelLiveOnScreenAdapter.ViewHolder> {

    private final List<LiveChanModel> liveChanModels;
    private final AppPreferences appPreferences;
    private final VerticalGridView verticalGridView;
    /**
     * The row drawn as selected at bind time, 0 until it is set. Clicks leave it unchanged.
     */
    private int selectedPosition;

    public ChannelLiveOnScreenAdapter(List<LiveChanModel> liveChanModels, Context context, VerticalGridView verticalGridView) {
        this.liveChanModels = liveChanModels;
        this.appPreferences = new AppPreferences(context);
        this.verticalGridView = verticalGridView;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.live_menu_item, parent, false));
        // The listener is attached once for each holder, so the clicked row is worked out from the
        // view on every click rather than captured at creation.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The position is saved before the list lookup below, so the saved value comes
                    // straight from the grid.
                    int position = verticalGridView.getChildAdapterPosition(v);
                    appPreferences.setLastLiveChannelPosition(position);
                    appPreferences.prefsEditor.apply();
                    // The event carries the channel model itself, so subscribers don't need the
                    // list to find out which channel was clicked.
                    EventBus.getDefault().post(new LiveChannelSelectedEvent(liveChanModels.get(position)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.lblItem.setText(liveChanModels.get(position).getName());
        // Only the row equal to selectedPosition is marked selected, and every other bound row is
        // unmarked, which also clears the mark on recycled holders.
        holder.itemView.setSelected(position == selectedPosition);
    }

    @Override
    public int getItemCount() {
        return liveChanModels.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView lblItem;

        ViewHolder(View itemView) {
            super(itemView);
            lblItem = (TextView) itemView;
        }
    }
}
