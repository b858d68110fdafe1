/*
 * Requests a JSON list of movies from the backend with Volley, parses it with Gson and splits it
 * into Leanback rows of five or six cards, with headers turned off. The load result goes out as a
 * PopcornMovieLoadEvent. Selecting or clicking a card posts the movie, its index in the row and
 * the row's index. Once the rows exist, the row and item saved in AppPreferences are selected
 * again. A saved pair only points back to the same movie when the column count and the list order
 * are unchanged.
 */
package com.quadetra.popcorn.fragment;

import android.content.Context;
import android.os.Bundle;

import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.quadetra.live.ui.ChannelCardPresenter;
import com.quadetra.popcorn.event.PopcornLastRowFocusEvent;
import com.quadetra.popcorn.event.PopcornLastRowSelectEvent;
import com.quadetra.popcorn.event.PopcornMovieLoadEvent;
import com.quadetra.popcorn.model.MoviePopcornModel;
import com.quadetra.utils.AppEndpoint;
import com.quadetra.utils.AppPreferences;
import com.quadetra.utils.AppUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The movies of the backend's api/popcorn for the "type" argument ("new" when none), in rows of cards as
 * ChannelFragment lays out channels. The saved row and item are selected again.
 */
public class PopcornMovieFragment extends BrowseFragment {

    /**
     * Used both for a failed request and for a reply that cannot be parsed. The double spaces are
     * part of the displayed text.
     */
    private static final String ERROR = "SOMETHING WENT WRONG  ON OUR END\nPLEASE TRY  AGAIN LATER";
    private AppPreferences appPreferences;
    /**
     * Stays null until setData runs. The listeners below read it, but they can only fire once
     * setData has set it, because no cards exist before then.
     */
    private ArrayObjectAdapter mRowsAdapter;
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request queue and the preferences get the application context, so neither keeps a
        // reference to the activity.
        mContext = getActivity().getApplicationContext();
        appPreferences = new AppPreferences(mContext);
        setHeadersState(HEADERS_DISABLED);
        setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                // Clicks carry no type check, because setData only adds MoviePopcornModel items.
                // With six columns the 9th movie (index 8) is item 2 of row 1.
                int selectedItem = ((ArrayObjectAdapter) ((ListRow) row).getAdapter()).indexOf(item);
                EventBus.getDefault().post(new PopcornLastRowSelectEvent((MoviePopcornModel) item, selectedItem, mRowsAdapter.indexOf(row)));
            }
        });
        setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                // The instanceof check also skips a null item, so only a movie card posts the
                // focus event.
                if (item instanceof MoviePopcornModel) {
                    int selectedItem = ((ArrayObjectAdapter) ((ListRow) row).getAdapter()).indexOf(item);
                    EventBus.getDefault().post(new PopcornLastRowFocusEvent((MoviePopcornModel) item, selectedItem, mRowsAdapter.indexOf(row)));
                }
            }
        });
        // Without arguments the new list is loaded. With arguments that lack a type key, getString
        // returns null, and the request ends in type=null.
        loadMovies(getArguments() != null ? getArguments().getString("type") : "new");
    }

    private void loadMovies(String type) {
        // type is appended to the URL without encoding, so it must already be a valid query value.
        // A value containing a space or an & would change the query.
        StringRequest request = new StringRequest(Request.Method.GET, AppEndpoint.serverApi + "api/popcorn?type=" + type, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Expects a JSON array of movies. An empty body parses to null and [] parses
                    // to an empty list, and both are reported as no movies found. A body that is
                    // not an array throws and is reported with ERROR.
                    List<MoviePopcornModel> movies = new GsonBuilder().create().fromJson(response, new TypeToken<List<MoviePopcornModel>>() {
                    }.getType());
                    if (movies == null || movies.isEmpty()) {
                        EventBus.getDefault().post(new PopcornMovieLoadEvent(false, "NO MOVIES FOUND"));
                    } else {
                        // The rows are built before the success event is posted, so subscribers
                        // receive it once the grid is already filled.
                        setData(movies);
                        EventBus.getDefault().post(new PopcornMovieLoadEvent(true, "done"));
                    }
                } catch (JsonSyntaxException e) {
                    EventBus.getDefault().post(new PopcornMovieLoadEvent(false, ERROR));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new PopcornMovieLoadEvent(false, ERROR));
            }
        });
        // Gives a 20 s timeout and up to 3 retries. With a multiplier of 1, each retry's timeout
        // grows by its own size, so the four attempts time out after 20, 40, 80 and 160 s.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 3, 1.0f));
        // Each load creates its own request queue, and the response arrives on the main thread
        // through the listeners above.
        Volley.newRequestQueue(mContext).add(request);
    }

    private void setData(List<MoviePopcornModel> movies) {
        // With shadows and the select effect turned off, cards look the same whether or not their
        // row is selected.
        ListRowPresenter listRowPresenter = new ListRowPresenter();
        listRowPresenter.setShadowEnabled(false);
        listRowPresenter.setSelectEffectEnabled(false);
        mRowsAdapter = new ArrayObjectAdapter(listRowPresenter);
        // Six columns when the display is wider than 1280 pixels, else five. For example, 1920
        // gives 6 and 1280 gives 5.
        int colSize = AppUtils.getDisplay(mContext).widthPixels > 1280 ? 6 : 5;
        // Each pass takes the next colSize movies, and the last row holds whatever is left. For
        // example, 14 movies with 6 columns give rows of 6, 6 and 2, where the last row is
        // subList(12, 14).
        for (int k = 0; k < movies.size(); k += colSize) {
            ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(new MovieCardPresenter());
            listRowAdapter.addAll(0, movies.subList(k, Math.min(k + colSize, movies.size())));
            mRowsAdapter.add(new ListRow(listRowAdapter));
        }
        // Setting the adapter replaces any earlier rows, so a second load shows fresh rows instead
        // of adding to the old ones.
        setAdapter(mRowsAdapter);
        try {
            // Moves to the saved row, and the task then selects the saved item inside it. Any
            // exception here is swallowed, and the default selection stays.
            getRowsFragment().setSelectedPosition(appPreferences.getPopcornLastRow(), true,
                    new ListRowPresenter.SelectItemViewHolderTask(appPreferences.getPopcornLastItem()));
        } catch (Exception ignored) {
        }
    }

    /** A movie card: poster and title. */
    static class MovieCardPresenter extends ChannelCardPresenter {

        /**
         * Inherits the card setup and the clearing on unbind from ChannelCardPresenter. This bind
         * casts without a type check and sets no error image, so a poster that fails to load
         * leaves the image empty.
         */
        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            MoviePopcornModel movie = (MoviePopcornModel) item;
            ImageCardView cardView = (ImageCardView) viewHolder.view;
            cardView.setTitleText(movie.getTitle());
            cardView.setContentText(movie.getYear());
            Glide.with(cardView.getContext()).load(movie.getPoster()).into(cardView.getMainImageView());
        }
    }
}
