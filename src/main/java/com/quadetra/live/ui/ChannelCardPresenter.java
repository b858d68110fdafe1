/*
 * A Leanback presenter that builds one ImageCardView for each item. When a LiveChanModel is bound,
 * the card shows its name, and Glide loads its logo, falling back to no_channel_logo if the load
 * fails. On unbind the image is cleared.
 */
package com.quadetra.live.ui;

import android.view.ViewGroup;

import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;
import com.quadetra.R;
import com.quadetra.live.model.LiveChanModel;

/**
 * A channel card of ChannelFragment: the channel's logo and name.
 */
public class ChannelCardPresenter extends Presenter {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        ImageCardView cardView = new ImageCardView(parent.getContext());
        // The card must be focusable, or D-pad navigation in the rows would pass over it.
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        // Sets the image area to 240 by 135 pixels, a 16:9 box because 240 / 135 = 16 / 9.
        cardView.setMainImageDimensions(240, 135);
        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // Items of any other type are left blank. MovieCardPresenter overrides this method for
        // movies.
        if (!(item instanceof LiveChanModel)) return;
        LiveChanModel liveChanModel = (LiveChanModel) item;
        ImageCardView cardView = (ImageCardView) viewHolder.view;
        cardView.setTitleText(liveChanModel.getName());
        Glide.with(cardView.getContext()).load(liveChanModel.getStreamIcon())
                .error(R.drawable.no_channel_logo)
                .into(cardView.getMainImageView());
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ImageCardView cardView = (ImageCardView) viewHolder.view;
        // Clearing the image stops a recycled card from showing the previous channel's logo before
        // the next load finishes.
        cardView.setMainImage(null);
    }
}
