/*
 * Lists live category names in the on-screen VerticalGridView. A click, not focus, saves the
 * category's id, name and position and posts a LiveCategoryPlayerSelectedEvent. It otherwise works
 * like CategoryLiveAdapter, except that the position goes through setLiveMenuPosition rather than
 * setLastCategoryMenuPosition.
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
import com.quadetra.live.event.LiveCategoryPlayerSelectedEvent;
import com.quadetra.live.model.LiveCatModel;
import com.quadetra.utils.AppPreferences;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The live categories of OnScreenCategoryFragment. A clicked category is stored as the selected one.
 */
public class CategoryLiveOnScreenAdapter extends RecyclerView.Adapter<CategoryLiveOnScreenAdapter.ViewHolder> {

    private final List<LiveCatModel> liveCatModels;
    private final AppPreferences appPreferences;
    private final VerticalGridView verticalGridView;
    /**
     * The row drawn as selected at bind time, 0 until it is set. Clicks do not change it, so the
     * highlight only moves when the owner calls setSelectedPosition and the row is bound again.
     */
    private int selectedPosition;

    public CategoryLiveOnScreenAdapter(List<LiveCatModel> liveCatModels, Context context, VerticalGridView verticalGridView) {
        this.liveCatModels = liveCatModels;
        this.appPreferences = new AppPreferences(context);
        this.verticalGridView = verticalGridView;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.live_menu_item, parent, false));
        // One listener for each holder. The position is read from the clicked view at click time,
        // because a recycled holder can stand at a different position by then.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A view without an adapter position gives -1, so get throws and the catch
                    // ends the click with nothing saved or posted.
                    int position = verticalGridView.getChildAdapterPosition(v);
                    LiveCatModel liveCatModel = liveCatModels.get(position);
                    // parseInt runs before any value is stored, so a null or non-numeric category
                    // id saves nothing and posts no event.
                    appPreferences.setLiveSelectedCatId(Integer.parseInt(liveCatModel.getCategoryId()));
                    appPreferences.setLiveSelectedCatName(liveCatModel.getCategoryName());
                    appPreferences.setLiveMenuPosition(position);
                    // The id, name and position are set first and saved with one apply, and the
                    // event follows once they are stored.
                    appPreferences.prefsEditor.apply();
                    EventBus.getDefault().post(new LiveCategoryPlayerSelectedEvent(liveCatModel, position));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.lblItem.setText(liveCatModels.get(position).getCategoryName());
        holder.itemView.setSelected(position == selectedPosition);
    }

    @Override
    public int getItemCount() {
        return liveCatModels.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView lblItem;

        ViewHolder(View itemView) {
            super(itemView);
            // The inflated live_menu_item root must itself be a TextView for this cast to succeed.
            lblItem = (TextView) itemView;
        }
    }
}
