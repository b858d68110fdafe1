/*
 * Shows the live channels of the category stored in preferences as a grid of card rows, and
 * reports loading, focus and clicks over the default EventBus. onCreate fetches the channel list
 * from the player API with Volley. A usable response fills mListRowAdapter, then setData splits it
 * into rows of five or six cards and restores the last saved selection. Each outcome of the load
 * posts a ChannelLoadedEvent, and its flag is true only after the rows are built. The lifecycle
 * callbacks cancel or stop the request queue, and the two inner listeners turn card clicks and
 * focus changes into ChannelPressEvent and ChannelFocusEvent.
 */
package com.quadetra.live.fragment;

import android.content.Context;
import android.os.Bundle;

import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.quadetra.custom.IconHeaderItemPresenter;
import com.quadetra.live.event.ChannelFocusEvent;
import com.quadetra.live.event.ChannelLoadedEvent;
import com.quadetra.live.event.ChannelPressEvent;
import com.quadetra.live.model.LiveChanModel;
import com.quadetra.live.ui.ChannelCardPresenter;
import com.quadetra.utils.AppPreferences;
import com.quadetra.utils.AppUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Headers are disabled in setupUiElements, so the grid shows only channel rows, and only the first
 * row carries the category name as its header.
 */
public class ChannelFragment extends BrowseFragment {

    private static final String TAG = ChannelFragment.class.getSimpleName();
    /**
     * Adapter of ListRows handed to setAdapter; it is rebuilt on each setData call and used by the
     * focus listener to find a row's index.
     */
    private ArrayObjectAdapter mRowsAdapter;
    public AppPreferences appPreferences;
    /**
     * Flat list of every loaded channel in response order; setData slices it into the visible
     * rows.
     */
    private ArrayObjectAdapter mListRowAdapter;
    private RequestQueue mRequestQueue;
    private Context mContext;
    /**
     * Count of channels from the last response that was parsed into rows.
     */
    private int totalChannels = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs an attached activity; its application context is reused for preferences, the
        // Volley queue and the display metrics.
        mContext = getActivity().getApplicationContext();
        appPreferences = new AppPreferences(mContext);

        // Volley delivers the response asynchronously on the main thread, so setData runs only
        // after setupUiElements and setupEventListeners have returned.
        try {
            loadChannels();
            setupUiElements();
            setupEventListeners();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void loadChannels() {

        try {

            // Cancels requests from an earlier load that are still pending under TAG before a new
            // queue replaces this one.
            if (mRequestQueue != null) {
                mRequestQueue.cancelAll(TAG);
            }
            // Posted first so listeners can show a loading message; the false flag means no
            // channels are ready yet.
            EventBus.getDefault().post(new ChannelLoadedEvent(false, "LOADING CHANNELS"));
            // A fresh adapter per load keeps channels from an earlier load out of the new grid.
            mListRowAdapter = new ArrayObjectAdapter(new ChannelCardPresenter());

            // newRequestQueue builds and starts a new queue on every call, so each load owns its
            // own dispatcher threads.
            mRequestQueue = Volley.newRequestQueue(mContext);
            String xStreamHttps = appPreferences.getEndpointXstreamHttps();
            // Username and password are URL-encoded as UTF-8, so characters such as & or spaces
            // cannot split the query; the endpoint base is inserted as stored.
            String xstreamUser = String.format("/player_api.php?username=%s", URLEncoder.encode(appPreferences.getXusername(), "UTF-8"));
            String xstreamPass = String.format("&password=%s", URLEncoder.encode(appPreferences.getXpassword(), "UTF-8"));
            String xstreamAction = "&action=get_live_streams&category_id=";
            // The category id is appended as its decimal string, giving for example
            // base/player_api.php?username=u&password=p&action=get_live_streams&category_id=12.
            String xstreamAddons = String.valueOf(appPreferences.getLiveSelectedCatId());
            String xstreamApi = xStreamHttps + xstreamUser + xstreamPass + xstreamAction + xstreamAddons;
            StringRequest request = new StringRequest(Request.Method.GET, xstreamApi, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try {
                        // Bodies of ten characters or fewer count as a failed load and are not
                        // parsed; an empty JSON array "[]" falls in that range.
                        if (response.length() > 10) {

                            // Gson parses the body as a JSON array of channel objects; malformed
                            // JSON or a non-array body lands in the JsonSyntaxException handler
                            // below.
                            ArrayList<LiveChanModel> liveChanModels = new GsonBuilder().create().fromJson(response, new TypeToken<List<LiveChanModel>>() {
                            }.getType());
                            if (liveChanModels.size() < 0) {
                                EventBus.getDefault().post(new ChannelLoadedEvent(false, "NO CHANNEL FOUND"));
                            } else {
                                totalChannels = liveChanModels.size();
                                // Channels must be in the flat adapter before setData, which reads
                                // its size to work out the row count.
                                mListRowAdapter.addAll(0, liveChanModels);
                                setData(liveChanModels, true);
                                // The network is marked reachable in preferences only after the
                                // rows are built.
                                appPreferences.setNetworkStatus(1);
                                EventBus.getDefault().post(new ChannelLoadedEvent(true, "done"));

                            }
                        } else {
                            // Short bodies, parse errors and network errors all post the same
                            // failure text, so listeners cannot tell them apart.
                            EventBus.getDefault().post(new ChannelLoadedEvent(false, "SOMETHING WENT WRONG  ON OUR END\nPLEASE TRY  AGAIN LATER"));
                        }
                    } catch (JsonSyntaxException e) {
                        EventBus.getDefault().post(new ChannelLoadedEvent(false, "SOMETHING WENT WRONG  ON OUR END\nPLEASE TRY  AGAIN LATER"));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    EventBus.getDefault().post(new ChannelLoadedEvent(false, "SOMETHING WENT WRONG  ON OUR END\nPLEASE TRY  AGAIN LATER"));
                }
            });
            // The first attempt waits 20 seconds. With multiplier 1.0, Volley adds the current
            // timeout on retry, so the default single retry waits 40 seconds.
            request.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
            mRequestQueue.add(request);
        } catch (Exception e) {
            EventBus.getDefault().post(new ChannelLoadedEvent(false, "SOMETHING WENT WRONG  ON OUR END\nPLEASE TRY  AGAIN LATER"));
        }
    }

    /**
     * Builds rows from mListRowAdapter, which must already hold the channels, then reselects the
     * last saved card.
     */
    private void setData(Object object, boolean plot) {
        try {
            ListRowPresenter listRowPresenter = new ListRowPresenter();
            listRowPresenter.setShadowEnabled(false);
            listRowPresenter.setSelectEffectEnabled(false);
            // A new rows adapter on each call means a second setData replaces the grid rather than
            // stacking duplicate rows.
            mRowsAdapter = new ArrayObjectAdapter(listRowPresenter);
            HeaderItem headerItem = new HeaderItem(appPreferences.getLiveSelectedCatName());
            int screenWidth = AppUtils.getDisplay(mContext).widthPixels;
            // Five cards per row, or six on displays wider than 1280 pixels: 1920 gives 6, and
            // exactly 1280 gives 5.
            int colSize = screenWidth > 1280 ? 6 : 5;
            // Ceiling division: 14 channels at 6 per row gives 14/6 = 2 plus one row for the
            // remainder 2, so 3 rows of 6, 6 and 2; zero channels gives no rows.
            int rowSize = mListRowAdapter.size() / colSize;
            if (mListRowAdapter.size() % colSize > 0) {
                rowSize += 1;
            }

            // split the channels into rows of colSize cards; the last row may be partial
            for (int i = 0, k = 0; i < rowSize; i++) {
                ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(new ChannelCardPresenter());
                // j covers the slice from k up to k+colSize; the bound check keeps the last,
                // partial row from reading past the end.
                for (int j = k; j < colSize + k; j++) {
                    if (j < mListRowAdapter.size()) {
                        listRowAdapter.add(mListRowAdapter.get(j));
                    }
                }
                k = k + colSize;
                // Only row 0 gets the category header; later rows are headerless.
                if (i > 0) {
                    mRowsAdapter.add(new ListRow(listRowAdapter));
                } else {
                    mRowsAdapter.add(new ListRow(headerItem, listRowAdapter));
                }
            }
            mListRowAdapter.add(object);
            // Setting the adapter replaces whatever grid was shown before.
            setAdapter(mRowsAdapter);
        } catch (Exception e) {
            // On failure the saved-selection restore below is skipped.
            e.printStackTrace();
            return;
        }
        try {
            // The last saved row and card are restored only when both stored indices are
            // non-negative; any exception here is ignored so the grid still shows.
            if (appPreferences.getLastLiveChannelRow() >= 0 && appPreferences.getLastLiveChannelPosition() >= 0) {
                getRowsFragment().setSelectedPosition(appPreferences.getLastLiveChannelRow(), true, new ListRowPresenter.SelectItemViewHolderTask(appPreferences.getLastLiveChannelPosition()));
            }
        } catch (Exception ignored) {
        }
    }

    private void setupUiElements() {
        // Turns off the headers side panel; any header is rendered by IconHeaderItemPresenter.
        setHeadersState(HEADERS_DISABLED);
        setHeaderPresenterSelector(new PresenterSelector() {
            @Override
            public Presenter getPresenter(Object o) {
                return new IconHeaderItemPresenter();
            }
        });
    }

    private void setupEventListeners() {
        setOnItemViewClickedListener(new ItemViewClickedListener());
        setOnItemViewSelectedListener(new ItemViewSelectedListener());
    }

    @Override
    public void onStop() {
        // Cancels pending requests under TAG when the fragment stops; the queue itself keeps
        // running.
        super.onStop();
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(TAG);
        }

    }

    @Override
    public void onDestroy() {
        // stop() also halts the queue's dispatcher threads after pending requests under TAG are
        // cancelled.
        super.onDestroy();
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(TAG);
            mRequestQueue.stop();
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(TAG);
        }

    }

    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            // Index of the card within its own row, not the flat list: flat channel n at 6 per row
            // is row n/6, card n%6.
            int selectedItem = ((ArrayObjectAdapter) ((ListRow) row).getAdapter()).indexOf(item);
            // The row index comes from the fragment's current selection, while the focus listener
            // looks the row up in mRowsAdapter.
            int selectedRow = getSelectedPosition();
            if (item instanceof LiveChanModel) {
                // movieFocused is always true when posted from this fragment.
                EventBus.getDefault().post(new ChannelPressEvent((LiveChanModel) item, true, selectedItem, selectedRow));
            }
        }
    }

    private final class ItemViewSelectedListener implements OnItemViewSelectedListener {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            int selectedItem = ((ArrayObjectAdapter) ((ListRow) row).getAdapter()).indexOf(item);
            // The row's position in the current rows adapter, or -1 if that adapter does not hold
            // it.
            int selectedRow = mRowsAdapter.indexOf(row);
            if (item instanceof LiveChanModel) {
                EventBus.getDefault().post(new ChannelFocusEvent((LiveChanModel) item, true, selectedItem, selectedRow));
            }
        }
    }
}
