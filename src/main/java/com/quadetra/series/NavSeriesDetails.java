/*
 * Shows one series on a remote-driven screen: backdrop, title and plot from the series passed in
 * the launching intent, a season list and an episode grid fetched from the server, and favorite
 * and trailer buttons. On create it restores the last watched season and episode positions from
 * the local database and then requests the seasons; that response loads the episode grid for the
 * restored season or for season 1. Season and episode focus and selection arrive as EventBus
 * events, which reach this activity only between onStart and onStop. Selecting an episode saves
 * the positions and opens the player with an episode list. Back relaunches whichever screen the
 * navigationBack extra names.
 */
package com.quadetra.series;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nshmura.snappysmoothscroller.SnappyGridLayoutManager;
import com.quadetra.FlexIptvApp;
import com.quadetra.R;
import com.quadetra.custom.EqualSpacingItemDecoration;
import com.quadetra.custom.VibrantUtils;
import com.quadetra.database.dao.FavoriteShow;
import com.quadetra.database.dao.SeriesWatched;
import com.quadetra.notification.NotificationDialog;
import com.quadetra.notification.events.NotificationNewEvent;
import com.quadetra.series.data.EpisodeSeasonAdapter;
import com.quadetra.series.data.SeasonMenuAdapter;
import com.quadetra.series.events.EpisodeFocusedEvent;
import com.quadetra.series.events.EpisodeSelectedEvent;
import com.quadetra.series.events.SeasonFocusEvent;
import com.quadetra.series.events.SeasonSelectedEvent;
import com.quadetra.series.fragment.TrailerSeriesFragment;
import com.quadetra.series.model.EpisodesModel;
import com.quadetra.series.model.SeasonsModel;
import com.quadetra.series.model.SeriesModel;
import com.quadetra.trailer.model.TrailerModel;
import com.quadetra.utils.AppEndpoint;
import com.quadetra.utils.AppPreferences;
import com.quadetra.utils.AppUtils;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class NavSeriesDetails extends Activity {

    public static final String RESUME_MOVIE = "resume";
    /**
     * Also used as the Volley request tag, so cancelAll(TAG) drops only the episode requests that
     * were tagged with it.
     */
    private static final String TAG = NavSeriesDetails.class.getSimpleName();
    public ImageView backdropImage, coverBig, coverSmall;
    public TextView lblMovieTitle, lblMoviePlot, lblMovieIds;
    public TextView lblEpisodeRatings, lblEpisodeDuration, lblEpisodeRelease,lblEpisodeDescriptions,lblError;
    public TextView lblEpisodeTitle;
    public Button btnAddFavorite,btnWatchTrailer;
    public EpisodesModel episodeModel;
    public List<EpisodesModel> episodeModels;
    private Bundle extras;
    private AppPreferences appPreferences;
    private Context mContext;
    private RequestQueue mRequestQueue;
    /**
     * finalBackdrop is chosen in onCreate and again in showTrailerWindow, and is reused for the
     * favorite row, the trailer dialog and the player extras.
     */
    private String finalBackdrop,navigationBack,searchWord,searchType;
    private List<SeasonsModel> seasonsModel;
    private ColorStateList list;
    private VerticalGridView episodeGrids;
    private EpisodeSeasonAdapter episodeSeasonAdapter;
    private RecyclerView recyclerEpisode,recyclerSeason;
    private SnappyGridLayoutManager episodeLayoutManager,seasonLayoutManager;
    private SeasonMenuAdapter seasonMenuAdapter;
    private SeriesModel seriesModel;
    /**
     * Both start at 0 and are overwritten by checkLastInsert when a saved row exists; episode and
     * season selections change them later.
     */
    private int selectedSeasonPos = 0, selectedEpisodePos = 0;
    private TrailerSeriesFragment trailerSeriesFragment;
    /**
     * seasonId is set only by onSelectSeason, so it stays 0 unless a season was picked on this
     * screen; episodeId is set from the focused or selected episode.
     */
    private int seriesId = 0,  seasonId = 0, episodeId;
    private List<SeriesWatched> seriesWatched;
    /**
     * Cached result of the last favorites lookup; the click handler re-reads the database before
     * trusting it.
     */
    public Boolean showIsOnFavorite = false;
    /**
     * catId comes from the intent and is copied into a new favorite row; realSelectedPosition
     * keeps the tapped index even when selectedEpisodePos is reset to 0.
     */
    private int catId,realSelectedPosition=0;
    /**
     * The episode list handed to the player, either the whole season or a tail of it, depending on
     * the season's size.
     */
    public ArrayList<EpisodesModel> selectedEpisodeModels;

    /**
     * onCreate reads the series from the intent extras and overwrites whatever this setter stored.
     */
    public void setMovies(SeriesModel seriesModel) {
        this.seriesModel = seriesModel;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_nav_series_details);
        appPreferences = new AppPreferences(getApplicationContext());
        mContext = getApplicationContext();
        coverBig = findViewById(R.id.cover_big);
        coverSmall = findViewById(R.id.coverSmall);
        coverSmall.setVisibility(View.INVISIBLE);
        lblMovieTitle = findViewById(R.id.lblMovieTitle);
        lblMoviePlot = findViewById(R.id.lblMoviePlot);
        lblMovieIds = findViewById(R.id.lblMovieIds);
        extras = getIntent().getExtras();
        // Without extras there is no series to show, so the screen closes at once and returns
        // before any view or listener is set up.
        if (extras == null) {
            finish();
            return;
        }

        // The "series" extra must hold a SeriesModel; everything below reads from it.
        seriesModel = (SeriesModel) extras.getSerializable("series");
        seriesId=seriesModel.getSeriesId();
        navigationBack = extras.getString("navigationBack");
        catId  = extras.getInt("catId");
        searchWord = extras.getString("searchWord");
        searchType = extras.getString("searchType");
        try {
            lblMovieIds.setText("" + seriesModel.getSeriesId());
            // Names shorter than 20 characters get wider letter spacing; longer names keep the
            // default.
            if (seriesModel.getName().length() < 20) {
                lblMovieTitle.setLetterSpacing(0.20f);
            }
            lblMovieTitle.setTypeface(AppUtils.setTypeAgencyBold(mContext), Typeface.BOLD);
            lblMovieTitle.setText(seriesModel.getName().toUpperCase());
            lblMovieTitle.setSingleLine();
            // A repeat limit of -1 scrolls the marquee indefinitely, and setSelected(true) is
            // needed because a marquee only runs on a selected or focused view.
            lblMovieTitle.setMarqueeRepeatLimit(-1);
            lblMovieTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            lblMovieTitle.setSelected(true);
            lblMoviePlot.setText(seriesModel.getPlot());
            // The backdrop list is used only when its text form is longer than three characters,
            // then its first entry is taken; otherwise, and when it is null, the cover image
            // stands in.
            if (seriesModel.getBackdropPath() !=null){
                if (!(seriesModel.getBackdropPath().toString().length() > 3)) {
                    finalBackdrop = seriesModel.getCover();
                } else {
                    finalBackdrop = seriesModel.getBackdropPath().get(0);
                }
            }else{

                finalBackdrop = seriesModel.getCover();

            }

            // The same image is loaded twice: once as a drawable with a half-second cross-fade
            // into the large cover, with a fallback drawable on error.
            Glide.with(mContext)
                    .load(finalBackdrop)
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                    .error(R.drawable.no_backdrop_points)
                    .transition(DrawableTransitionOptions.withCrossFade(500))
                    .into(coverBig);

            // The second load asks for a Bitmap so the palette helper can derive an accent colour
            // from it; the title colour changes only when this load finishes.
            Glide.with(mContext)
                    .asBitmap()
                    .load(finalBackdrop)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            // The colour resource passed here goes in as the default accent; the
                            // title then takes whatever getAccentColor returns.
                            VibrantUtils.setDetailsTextMovie(resource, ContextCompat.getColor(mContext, R.color.v3_accent));
                            list = ColorStateList.valueOf(VibrantUtils.getAccentColor());
                            lblMovieTitle.setTextColor(list);
                        }
                    });
        }catch (NumberFormatException ex){
        }

        //=========================
        //
        // add to favorite
        //
        //
        //===========================
        btnAddFavorite = findViewById(R.id.btnFavoritess);
        btnAddFavorite.setTypeface(AppUtils.setTypeFaceAmazonLight(mContext), Typeface.NORMAL);
        btnAddFavorite.setTextColor(ContextCompat.getColor(mContext, R.color.key_ash_gray));
        // Focus swaps font weight, text colour and icon, and each branch then calls
        // checkIfIsOnFavorites, which sets the icon again to match the stored favorite state and
        // focus.
        btnAddFavorite.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    btnAddFavorite.setTypeface(AppUtils.setTypeFaceAmazonLight(mContext), Typeface.BOLD);
                    btnAddFavorite.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    btnAddFavorite.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_remove_favorite_focus, 0, 0, 0);
                    checkIfIsOnFavorites();
                } else {
                    btnAddFavorite.setTypeface(AppUtils.setTypeFaceAmazonLight(mContext), Typeface.NORMAL);
                    btnAddFavorite.setTextColor(ContextCompat.getColor(mContext, R.color.key_ash_gray));
                    btnAddFavorite.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_remove_favorite_default, 0, 0, 0);
                    checkIfIsOnFavorites();
                }
            }
        });
        // The flag is refreshed from the database before acting, so the toggle follows the stored
        // state: a stored favorite is deleted, otherwise a new row is inserted.
        btnAddFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 checkIfIsOnFavorites();
                if (showIsOnFavorite){
                    deleteShow();
                }else{
                    insertShow();
                }
            }
        });
        //=========================
        //
        // watch trailer
        //
        //
        //===========================
        btnWatchTrailer = findViewById(R.id.btnTrailers);
        btnWatchTrailer.setTypeface(AppUtils.setTypeFaceAmazonLight(mContext), Typeface.NORMAL);
        btnWatchTrailer.setTextColor(ContextCompat.getColor(mContext, R.color.key_ash_gray));
        // Hidden by default and shown further down only when the series has a non-empty trailer
        // source.
        btnWatchTrailer.setVisibility(View.INVISIBLE);
        btnWatchTrailer.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_trailer_selected, 0, 0, 0);
        btnWatchTrailer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    btnWatchTrailer.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    btnWatchTrailer.setTypeface(AppUtils.setTypeFaceAmazonLight(mContext), Typeface.BOLD);
                    btnWatchTrailer.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_trailer_default, 0, 0, 0);
                } else {
                    btnWatchTrailer.setTypeface(AppUtils.setTypeFaceAmazonLight(mContext), Typeface.NORMAL);
                    btnWatchTrailer.setTextColor(ContextCompat.getColor(mContext, R.color.key_ash_gray));
                    btnWatchTrailer.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_trailer_selected, 0, 0, 0);
                }
            }
        });
        btnWatchTrailer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 showTrailerWindow();
            }
        });

        //============================
        // recycler views
        //===========================
        recyclerSeason = findViewById(R.id.recyclerSeasons);
        recyclerSeason.addItemDecoration(new EqualSpacingItemDecoration(10, 1));
        seasonLayoutManager = new SnappyGridLayoutManager(mContext, SnappyGridLayoutManager.VERTICAL, 1, false);
        recyclerSeason.setLayoutManager(seasonLayoutManager);
        lblEpisodeTitle = findViewById(R.id.lblEpisodeTitles);
        lblEpisodeTitle.setText("");
        lblEpisodeDuration = findViewById(R.id.lblEpisodeDuration);
        lblEpisodeDuration.setText("");
        lblEpisodeRatings = findViewById(R.id.lblEpisodeRating);
        lblEpisodeRatings.setText("");
        lblEpisodeDescriptions = findViewById(R.id.lblEpisodeDescriptions);
        lblEpisodeDescriptions.setText("");
        lblEpisodeRelease = findViewById(R.id.lblEpisodeRelease);
        lblEpisodeRelease.setText("");
        episodeGrids = findViewById(R.id.episodeGrids);
        episodeGrids.addItemDecoration(new EqualSpacingItemDecoration(15, 1));
        // TextUtils.isEmpty treats null and "" alike, so a series without a trailer keeps the
        // button invisible.
        if (!TextUtils.isEmpty(seriesModel.getYoutubeTrailer())){
            btnWatchTrailer.setVisibility(View.VISIBLE);
        }
        try {
            // Runs first so the saved season and episode positions are in the fields before the
            // seasons response arrives and uses them.
            checkLastInsert();
            loadSeasons(seriesId);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Copies the series into a TrailerModel, filling empty or null fields with fixed placeholder
     * text, and opens the trailer dialog with it; any exception, such as a null plot, cast or
     * director, is printed and no dialog is shown.
     */
    private void showTrailerWindow(){
        try {
            trailerSeriesFragment = new TrailerSeriesFragment();
            TrailerModel trailerModel = new TrailerModel();
            trailerModel.setMovieName(seriesModel.getName().toUpperCase());
            trailerModel.setMoviePoster(seriesModel.getCover());
            trailerModel.setYoutubeSource(seriesModel.getYoutubeTrailer());
            trailerModel.setImdbId("");
            trailerModel.setMovieDuration(""+seriesModel.getSeriesId());
            // Slashes in the genre become spaces, so "Drama/Crime" is shown as "Drama Crime".
            if (seriesModel.getGenre() == null){
                trailerModel.setMovieGenre("no information");
            }else{
                trailerModel.setMovieGenre(seriesModel.getGenre().replace("/", " "));
            }
             if (seriesModel.getRating() == null){
                trailerModel.setRatings("0.0");
            }else{
                // The rating is shown as a score out of ten, so "7.4" becomes "7.4/10"; a null
                // rating becomes "0.0".
                trailerModel.setRatings(String.format("%s/10", seriesModel.getRating()));
            }
             // The year is the first four characters of the release date, so "2015-09-10" gives
             // "2015"; a non-empty date shorter than four characters throws and lands in the
             // catch.
             if (seriesModel.getReleaseDate().isEmpty()) {
                trailerModel.setMovieYear("2012");
             }else{
                 trailerModel.setMovieYear(seriesModel.getReleaseDate().substring(0, 4));
             }

             if (seriesModel.getPlot().isEmpty()) {
                trailerModel.setMovieDescription("no information");
             }else{
                 trailerModel.setMovieDescription(seriesModel.getPlot());
             }
             // Cast and director both carry a leading " : " so the dialog can place them after a
             // label.
             if (seriesModel.getCast().isEmpty()) {
                trailerModel.setCast(String.format(" : %s", "no information"));
             }else{
                 trailerModel.setCast(String.format(" : %s", seriesModel.getCast()));
             }

            if (seriesModel.getDirector().isEmpty()) {
                trailerModel.setDirector(String.format(" : %s", "no information"));
            }else{
                trailerModel.setDirector(String.format(" : %s", seriesModel.getDirector()));
            }

            // Same backdrop choice as in onCreate, recomputed here and stored back into the shared
            // field.
            if (seriesModel.getBackdropPath() !=null){
                if (!(seriesModel.getBackdropPath().toString().length() > 3)) {
                    finalBackdrop = seriesModel.getCover();
                } else {
                    finalBackdrop = seriesModel.getBackdropPath().get(0);
                }
            }else{
                finalBackdrop = seriesModel.getCover();
            }
            trailerModel.setMovieBackdrop(finalBackdrop);
            trailerSeriesFragment.setTrailers(trailerModel);
            // Shown with the tag "MovieTrailerPreview" through the platform fragment manager,
            // matching the platform Activity this class extends.
            FragmentManager fm = getFragmentManager();
            trailerSeriesFragment.show(fm, "MovieTrailerPreview");
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
     //============================================
    //
    //  LOAD SERIES SEASONS
    //
    //===========================================
    private void loadSeasons(Integer seriesId) {
        // Any exception while building the request, such as an encoding failure, shows a generic
        // toast and leaves the season list as it was.
        try {
            if (mRequestQueue != null) {
                mRequestQueue.cancelAll(TAG);
                mRequestQueue.stop();
            }
            // A new queue replaces the previous one, which is stopped, on every load.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
            String jsonURL = AppEndpoint.serverApi+"api/season?";
            // Server address, username and password come from preferences; username and password
            // are URL-encoded as UTF-8 so characters such as & or spaces survive in the query
            // string.
            String finalUrl = jsonURL +
                    "srv="+appPreferences.getEndpointXstreamHttps()+
                    "&user="+ URLEncoder.encode(appPreferences.getXusername(), "UTF-8")+
                    "&pass="+ URLEncoder.encode(appPreferences.getXpassword(), "UTF-8")+
                    "&serId="+ seriesId;
            // Volley delivers this listener on the main thread, so the views and adapters can be
            // touched directly.
            StringRequest stringRequest = new StringRequest(Request.Method.GET, finalUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                  try {
                    Gson gson = new GsonBuilder()
                            .create();
                    Type userListType = new TypeToken<List<SeasonsModel>>(){}.getType();
                    // The body is expected to be a JSON array of seasons; malformed JSON raises
                    // JsonSyntaxException, handled below with a toast.
                    seasonsModel = gson.fromJson(response, userListType);
                    if (seasonsModel != null && seasonsModel.size() > 0) {
                        // A first season whose id equals 6619745 is handled like an empty list:
                        // only the no-seasons toast is shown and no adapter is set.
                        if(seasonsModel.get(0).getId() == 6619745){
                            Toast.makeText(mContext,"NO  SEASONS FOUND .CONTACT YOUR PROVIDER.",Toast.LENGTH_SHORT).show();
                        }else{
                            seasonMenuAdapter = new SeasonMenuAdapter(seasonsModel, mContext,recyclerSeason);
                            recyclerSeason.setAdapter(seasonMenuAdapter);
                            // selectedSeasonPos holds a season number, not an adapter index, since
                            // onSelectSeason stores getSeasonNumber there. It is the season id to
                            // load, and, less one, the scroll target, as seasons are listed from 1.
                            // When it is 0, season 1 is loaded.
                            if (selectedSeasonPos > 0) {
                                recyclerSeason.scrollToPosition(selectedSeasonPos - 1);
                                loadEpisodeGrid(seriesModel.getSeriesId(), selectedSeasonPos);
                            } else {
                                loadEpisodeGrid(seriesModel.getSeriesId(), 1);
                            }
                            seasonMenuAdapter.notifyDataSetChanged();
                        }
                    } else {
                        //display error message
                        Toast.makeText(mContext,"NO  SEASONS FOUND .CONTACT YOUR PROVIDER.",Toast.LENGTH_SHORT).show();
                    }
                  } catch (JsonSyntaxException e) {
                      Toast.makeText(mContext,"SOMETHING WENT WRONG  ON OUR END.",Toast.LENGTH_SHORT).show();
                  }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(mContext,"SOMETHING WENT WRONG  ON OUR END.",Toast.LENGTH_SHORT).show();
                }
            });
            // Twenty-second timeout with one retry; with a multiplier of 1.0 Volley adds the
            // current timeout to itself, so the retry may wait up to forty seconds.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
            mRequestQueue.add(stringRequest);
        } catch (Exception e) {
            Toast.makeText(mContext,"SOMETHING WENT WRONG  ON OUR END.",Toast.LENGTH_SHORT).show();

        }
    }


    //LOAD SEASON EPISODES
    //
    //===========================================
    public void loadEpisodeGrid(int seriesId, int seasonId) {
        // Called from the seasons response and from onSelectSeason; each call replaces the queue,
        // so only the latest episode request can answer.
        try {
            if (mRequestQueue != null) {
                mRequestQueue.cancelAll(TAG);
                mRequestQueue.stop();
            }
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
            String jsonURL = AppEndpoint.serverApi+"api/episode?";
            // Same query as the seasons call plus the season number, sent as seasonId;
            // onSelectSeason passes a season number here, not a list index.
            String finalUrl = jsonURL +
                    "srv="+appPreferences.getEndpointXstreamHttps()+
                    "&user="+ URLEncoder.encode(appPreferences.getXusername(), "UTF-8")+
                    "&pass="+ URLEncoder.encode(appPreferences.getXpassword(), "UTF-8")+
                    "&serId="+ seriesId+
                    "&seasonId="+seasonId;

            StringRequest stringRequest = new StringRequest(Request.Method.GET, finalUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                  try {
                    Gson gson = new GsonBuilder()
                            .create();
                    Type userListType = new TypeToken<List<EpisodesModel>>(){}.getType();
                    // Parsed into a local list first, so episodeModels is replaced only when the
                    // new list passes the checks below.
                    List<EpisodesModel> episodes = gson.fromJson(response, userListType);
                    // The same 6619745 marker is checked here, but against the id as a string,
                    // because episode ids are strings. A matching or empty list leaves the
                    // previous grid and its episodes in place.
                    if (episodes != null && episodes.size() > 0 && !episodes.get(0).getId().equals("6619745")) {
                        episodeModels = episodes;
                        episodeSeasonAdapter = new EpisodeSeasonAdapter(episodeModels, mContext,episodeGrids);
                        episodeGrids.setAdapter(episodeSeasonAdapter);
                        // selectedEpisodePos is the restored position on the first load and 0
                        // after a season change, since onSelectSeason resets it before calling
                        // here.
                        episodeSeasonAdapter.setSelectedPosition(selectedEpisodePos);
                        episodeSeasonAdapter.notifyDataSetChanged();
                        episodeGrids.smoothScrollToPosition(selectedEpisodePos);
                    }
                  } catch (JsonSyntaxException e) {
                      Toast.makeText(mContext,"SOMETHING WENT WRONG  ON OUR END.",Toast.LENGTH_SHORT).show();
                  }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network errors and server error codes both end here with a toast; the grid
                    // keeps its previous episodes.
                    Toast.makeText(mContext,"NO  EPISODE FOUND .CONTACT YOUR PROVIDER",Toast.LENGTH_SHORT).show();
                }
            });
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
            // Tagged, so the next season's load cancels this one if it has not answered yet.
            stringRequest.setTag(TAG);
            mRequestQueue.add(stringRequest);
        } catch (Exception e) {
            Toast.makeText(mContext,"SOMETHING WENT WRONG  ON OUR END.",Toast.LENGTH_SHORT).show();
        }
    }

     private void checkLastInsert(){
        // A failed database read is only logged, and the positions then stay at 0.
        try{
            // The DAO query runs twice, once for the size check and once to keep the rows; only
            // the first row is used.
            if (FlexIptvApp.getInstance().getDatabase().seriesWatchedDao().getLastWatched(seriesModel.getSeriesId()).size() > 0){
                seriesWatched = FlexIptvApp.getInstance().getDatabase().seriesWatchedDao().getLastWatched(seriesModel.getSeriesId());
                // Both values are positions, not ids: the episode index in the grid and the season
                // number used by loadSeasons to scroll and load.
                selectedEpisodePos =seriesWatched.get(0).getEpisodePosition();
                selectedSeasonPos =seriesWatched.get(0).getSeasonPosition();
            }
        }catch (Exception e){
            Log.i(TAG,"ERROR  CHECK LAST ITEMS"+e.getMessage());
        }
    }

    /**
     * Saves the current ids and positions for this series, updating the existing row or inserting
     * the first one; failures are only logged.
     */
    public void insertLastItems(){
        try{
            if (FlexIptvApp.getInstance().getDatabase().seriesWatchedDao().getLastWatched(seriesModel.getSeriesId()).size() > 0){
                // Argument order is season id, episode id, season position, episode position, then
                // the series id that picks the row.
                FlexIptvApp.getInstance().getDatabase().seriesWatchedDao().updateLastWatched(seasonId,episodeId,selectedSeasonPos,selectedEpisodePos,seriesId);
            }else{
                // A fresh row for a series watched for the first time.
                SeriesWatched seriesWatched = new SeriesWatched();
                seriesWatched.setSeriesId(seriesId);
                seriesWatched.setSeriesSeason(seasonId);
                seriesWatched.setSeriesEpisode(episodeId);
                seriesWatched.setEpisodePosition(selectedEpisodePos);
                seriesWatched.setSeasonPosition(selectedSeasonPos);
                FlexIptvApp.getInstance().getDatabase().seriesWatchedDao().insertLastWatched(seriesWatched);
            }
        }catch (Exception e){
            Log.i(TAG,String.format("ERROR INSERT LAST  WATCHED EPISODE %s",e.getMessage()));
        }
    }

    //============================
    //
    //  CHECK IF SHOW IS ON FAVORITES
    //
    //==============================
    private void checkIfIsOnFavorites() {
        // Sets showIsOnFavorite from the database and makes the button's icon and label agree with
        // it, picking the focused or plain icon by current focus.
        try {
            // Any stored row for this series id counts as a favorite, whatever its other fields
            // hold.
            if (FlexIptvApp.getInstance().getDatabase().favoriteShowDao().getFavoriteShow(seriesModel.getSeriesId()).size() > 0 ) {
                showIsOnFavorite = true;
                if (btnAddFavorite.isFocused()) {
                    btnAddFavorite.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_remove_favorite_focus, 0, 0, 0);
                } else {
                    btnAddFavorite.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_remove_favorite_default, 0, 0, 0);
                }
                btnAddFavorite.setText(R.string.RemoveFavorites);
            } else {
                showIsOnFavorite = false;
                if (btnAddFavorite.isFocused()) {
                    btnAddFavorite.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_add_favorite_focus, 0, 0, 0);
                } else {
                    btnAddFavorite.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_add_favorite_default, 0, 0, 0);
                }
                btnAddFavorite.setText(R.string.AddTo);
            }
        } catch (Exception ex) {
            Log.i(TAG, ",TV SHOW DETAILS CHECK IF IS ON FAVORITE " + ex.getMessage());
        }
    }
    //========================
    //
    //  INSERT A NEW SHOW ON FAVORITE
    //
    //=============================
    private void insertShow() {
        // Builds a favorite row from the series and the chosen backdrop, stores it, then switches
        // the button to its remove state; on any exception the row is not stored and the button is
        // left unchanged.
        try {
            // Season number and TMDB id are stored as 0; catId is the value from the launching
            // intent.
            FavoriteShow favoriteShow = new FavoriteShow();
            favoriteShow.seriesId = seriesModel.getSeriesId();
            favoriteShow.title = seriesModel.getName();
            favoriteShow.seasonNum = 0;
            favoriteShow.catId = catId;
            favoriteShow.cover = seriesModel.getCover();
            favoriteShow.coverBig = finalBackdrop;
            favoriteShow.genre =seriesModel.getGenre();
            favoriteShow.plot=seriesModel.getPlot();
            favoriteShow.cast=seriesModel.getCast();
            // A decimal rating is rounded to a whole number; a missing one is stored as null.
            favoriteShow.rating = TextUtils.isEmpty(seriesModel.getRating()) ? null
                    : (int) Math.round(Double.parseDouble(seriesModel.getRating()));
            favoriteShow.director=seriesModel.getDirector();
            favoriteShow.releaseDate=seriesModel.getReleaseDate();
            favoriteShow.tmdbId = 0;
            favoriteShow.backdropPath = finalBackdrop;
            favoriteShow.youtubeTrailer = seriesModel.getYoutubeTrailer();
            // A rating that is neither empty nor numeric makes parseDouble throw before this
            // insert, so nothing is stored.
            FlexIptvApp.getInstance().getDatabase().favoriteShowDao().insertFavoriteShow(favoriteShow);
            // The icon follows focus, as in checkIfIsOnFavorites, so a focused button shows the
            // focused remove icon.
            if (btnAddFavorite.isFocused()) {
                btnAddFavorite.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_remove_favorite_focus, 0, 0, 0);
            } else {
                btnAddFavorite.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_remove_favorite_default, 0, 0, 0);
            }
                showIsOnFavorite = true;
                btnAddFavorite.setText(R.string.RemoveFavorites);
                btnAddFavorite.refreshDrawableState();
        } catch (Exception ex) {
            Log.i(TAG, "ERROR INSERT SHOW ON FAVORITE "+ex.getMessage());
        }
    }
        //============================
        //
        //  DELETE AN ITEM ON FAVORITE
        //
        //==============================
        private void deleteShow() {
            // Deletes by series id, then switches the button back to its add state and clears the
            // flag.
            try {
                FlexIptvApp.getInstance().getDatabase().favoriteShowDao().deleteFavoriteShow(seriesModel.getSeriesId());
                if (btnAddFavorite.isFocused()) {
                    btnAddFavorite.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_add_favorite_focus, 0, 0, 0);
                } else {
                    btnAddFavorite.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_add_favorite_default, 0, 0, 0);
                }
                showIsOnFavorite = false;
                btnAddFavorite.refreshDrawableState();
                btnAddFavorite.setText(R.string.AddTo);
            } catch (Exception ex) {

            }
        }

    //======================================
    //
    //  shows  a dialog notification box
    //
    ///=======================================
    @Subscribe
    public void onMessageComing(NotificationNewEvent event) {
        // Any incoming notification event opens the notification dialog; the event's contents are
        // not read here.
        try {
            NotificationDialog notificationDialog = new NotificationDialog();
            FragmentManager fm = getFragmentManager();
            notificationDialog.show(fm, "NotificationDialog");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //=====================

    /**
     * @param event holds the season that was selected
     */
    //=====================
    @Subscribe
    public void onSelectSeason(SeasonSelectedEvent event) {
        // The season number serves as both the id stored with the watched row and the position
        // loadSeasons later uses to scroll and load.
        try {
             seasonId =event.seasonsModel.getSeasonNumber();
             selectedSeasonPos = event.seasonsModel.getSeasonNumber();
             // A new season starts at its first episode, so the grid is highlighted and scrolled
             // to index 0.
             selectedEpisodePos = 0;
             loadEpisodeGrid(seriesModel.getSeriesId(), event.seasonsModel.getSeasonNumber());

        }catch (Exception exc){
            exc.printStackTrace();
        }


    }

    //=====================

    /**
     * @param event holds the season that got focus
     */
    //=====================
    @Subscribe
    public void onFocusSeason(SeasonFocusEvent event) {
        try {
            event.seasonsModel.getOverview().length();
        }catch (Exception exc){
            exc.printStackTrace();
        }
    }

    //====================
    /**
     * @param event holds the episode that was selected to play
     */
    //====================
    @Subscribe
    public void onSelectEpisode(EpisodeSelectedEvent event) {
        // The selected episode becomes the one passed to the player and saved as last watched.
        episodeModel = event.episodeModel;
        selectedEpisodePos = event.selectedPosition;
        realSelectedPosition = event.selectedPosition;
        // The episode id must parse as an integer; this line is not wrapped in a try, so a
        // non-numeric id stops the handler here.
        episodeId  = Integer.parseInt(event.episodeModel.getId());
        // The list handed to the player depends on its size. Up to 80 episodes, the whole list
        // goes with the tapped position. From 81 on, it is cut to start at the tapped episode
        // and the position is reset to 0, so 120 episodes with index 30 gives a list of 90
        // starting at 0.
        if (episodeModels.size() <= 80){
            Log.i(TAG, "PRESSED ON  POSITION <= 80 "+event.selectedPosition);
            // The cast relies on Gson building the parsed list as an ArrayList; the whole season
            // goes to the player unchanged.
            selectedEpisodeModels = (ArrayList<EpisodesModel>)episodeModels;
        }

        if (episodeModels.size() >=81 && episodeModels.size() <=200 ){
            Log.i(TAG, "PRESSED ON  POSITION > 81  < 200"+event.selectedPosition);
            // The tapped index must lie between 0 and the list size for subList; the copy keeps
            // the player's list apart from the grid's.
            selectedEpisodeModels = new ArrayList<EpisodesModel>(episodeModels.subList(event.selectedPosition,episodeModels.size()));
            selectedEpisodePos = 0;
        }

        if (episodeModels.size() >= 201){
            Log.i(TAG, "PRESSED ON  POSITION > 201 "+event.selectedPosition);
            selectedEpisodeModels = new ArrayList<>(episodeModels.subList(event.selectedPosition,episodeModels.size()));
             selectedEpisodePos = 0;
        }
        // Saved before the player opens; for seasons over 80 episodes selectedEpisodePos is
        // already 0 here, so 0 is what gets stored and passed on.
        insertLastItems();
        redirectToPlayer();

    }

    //====================
    /**
     * @param event holds the focused episode whose details are shown
     */
    //====================
    @Subscribe
    public void onFocusEpisode(EpisodeFocusedEvent event) {
         // Shows the focused episode's details, clearing the labels first so fields missing from
         // the info JSON do not keep the previous episode's text.
         try {
            lblEpisodeTitle.setText(event.episodeModel.getTitle().toUpperCase());
            lblEpisodeDescriptions.setText("");
            lblEpisodeRatings.setText("");
            lblEpisodeDuration.setText("");
            lblEpisodeTitle.setSingleLine();
            coverSmall.setVisibility(View.VISIBLE);
             episodeModel = event.episodeModel;
            selectedEpisodePos = event.selectedPosition;
            realSelectedPosition = event.selectedPosition;
            // A non-numeric id throws NumberFormatException here, which skips the rest and leaves
            // the labels cleared but the title set.
            episodeId = Integer.parseInt(event.episodeModel.getId());
            // Info strings of five characters or fewer are skipped, so an empty or near-empty
            // value leaves the detail labels blank.
            if (event.episodeModel.getEpisodeInfo().length() > 5) {
                JSONObject jsonObj = new JSONObject(episodeModel.getEpisodeInfo());
                // org.json's isNull is true both for a missing key and for an explicit null, so
                // each field falls back the same way in either case.
                if (jsonObj.isNull("releasedate")) {
                    lblEpisodeRelease.setText("");
                } else {
                    lblEpisodeRelease.setText(jsonObj.getString("releasedate"));
                }
                if (jsonObj.isNull("plot")) {
                    lblEpisodeDescriptions.setText("no info ");
                } else {
                    lblEpisodeDescriptions.setText(jsonObj.getString("plot"));
                }
                // duration_secs is read as an int and turned into text by the app's minute
                // conversion helper; a missing value shows a fixed placeholder.
                if (jsonObj.isNull("duration_secs")) {
                    lblEpisodeDuration.setText("00min ");
                } else {
                    lblEpisodeDuration.setText(AppUtils.timeConversionMinutes(jsonObj.getInt("duration_secs")));
                }
                // A null rating and a rating of "0" both show the same fixed text; any other value
                // is shown out of ten, so "7.8" becomes "IMDB : 7.8/10".
                if (jsonObj.isNull("rating")) {
                    lblEpisodeRatings.setText("IMDB : 5/10");
                } else if (jsonObj.getString("rating").equals("0")) {
                    lblEpisodeRatings.setText("IMDB : 5/10");
                } else {
                    lblEpisodeRatings.setText("IMDB : " + jsonObj.getString("rating") + "/10");
                }
                // The still is loaded only when the JSON names one, so a missing image leaves the
                // previous episode's still in coverSmall.
                if (!jsonObj.isNull("movie_image")) {
                    RequestOptions requestOptions = new RequestOptions();
                    // Centre-crop and 12-pixel rounded corners are applied by the later apply call
                    // on top of the 200 by 110 size override.
                    requestOptions = requestOptions.transforms(new CenterCrop(), new RoundedCorners(12) );
                    Glide.with(mContext)
                            .load(jsonObj.getString("movie_image"))
                            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                            .apply(new RequestOptions().override(200, 110))
                            .transition(DrawableTransitionOptions.withCrossFade(500))
                            .fitCenter()
                            .apply(requestOptions)
                            .error(R.drawable.no_episode)
                            .into(coverSmall);
                }

            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            Log.i("ApplicationService", "JSON ERROR NAV SERIES  DETAILS " + e.getMessage());
        }
        // Stops EventBus from handing this focus event to any further subscribers once this screen
        // has handled it.
        EventBus.getDefault().cancelEventDelivery(event);
    }

    //=======================================
    //
    // PLAY SELECTED EPISODE
    //
    ///=======================================
    private void redirectToPlayer() {
        try {
            // The player gets the backdrop, the position within the list it receives, the tapped
            // index, the episode, the series and the chosen episode list.
            Intent showPlayer = new Intent(mContext,NavSeriesPlayer.class);
            Bundle bundle = new Bundle();
            bundle.putString("posterSeries", finalBackdrop);
            bundle.putInt("episodePosition", selectedEpisodePos);
            bundle.putInt("realSelectedPosition", realSelectedPosition);
            bundle.putSerializable("episode", episodeModel);
            bundle.putSerializable("series", seriesModel);
            // The list goes as a separate Serializable extra; putExtras then adds the bundle's
            // entries alongside it.
            showPlayer.putExtra("episodeList", selectedEpisodeModels);
            showPlayer.putExtras(bundle);
            startActivity(showPlayer);
        }catch (Exception e){
            e.printStackTrace();
        }


    }
    //=======================================
    //
    // EVENT BUS  AND LIFE CYCLE ON APP
    //
    ///======================================

    @Override
    protected void onStart() {
        super.onStart();
        // Registration here and removal in onStop limit every @Subscribe handler to the time the
        // screen is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The isRegistered guard lets onDestroy repeat the check without unregistering twice.
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
        // Reached when the activity is destroyed without onStop having unregistered it; otherwise
        // the guard makes this a no-op.
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Default back handling finishes this screen first; the branches below then start the
            // named screen in a cleared task.
            super.onBackPressed();
            // A null navigationBack throws here and the catch prints it, so only the default back
            // handling happens; other values start nothing.
            if(navigationBack.equals("NavSeriesScreen")){
                Intent seriesScreen=  new Intent(this, NavSeriesScreen.class);
                seriesScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(seriesScreen);
            }
            // The search screen is reopened with the search word, type and series so it can
            // rebuild its results.
            if(navigationBack.equals("NavSeriesSearchScreen")){
                Intent seriesSearchScreen=  new Intent(this, NavSeriesSearchScreen.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("series", seriesModel);
                bundle.putString("navigationBack","NavSeriesSearchScreen");
                bundle.putString("searchWord",searchWord);
                bundle.putString("searchType",searchType);
                // The category id is parsed from the series and must be numeric; a failure lands
                // in the catch after this screen has already finished.
                bundle.putInt("catId",Integer.parseInt(seriesModel.getCategoryId()));
                seriesSearchScreen.putExtras(bundle);
                seriesSearchScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(seriesSearchScreen);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On devices whose model name starts with "MI" or "Mi", the left D-pad key moves focus to
        // the season list.
        if (Build.MODEL.startsWith("MI") || Build.MODEL.startsWith("Mi")) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                recyclerSeason.requestFocus();
            }
        }

        // The menu key moves focus to the season list on any device.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {

            recyclerSeason.requestFocus();

        }
        // Default key handling still runs after any focus change, so the key is never consumed
        // here.
        return super.onKeyDown(keyCode, event);
    }

}
