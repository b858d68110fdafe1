/*
 * Drives the NavSeriesDetails activity under Robolectric and checks what it shows, stores and
 * starts. Each test opens the screen with open(), which builds an Intent around a SeriesModel
 * parsed from the StandInServer's data, plus navigation and search extras; the screen then fetches
 * seasons and episodes from that server. setUp must run first: it starts a fresh server, points
 * the static AppEndpoint.serverApi at it and writes the Xtream address and credentials into the
 * FlexIptvPreferences file. Tests shape later answers by editing server.data before the call that
 * triggers a request, because the server builds every answer from that object.
 */
package com.quadetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quadetra.database.dao.SeriesWatched;
import com.quadetra.notification.events.NotificationNewEvent;
import com.quadetra.series.NavSeriesDetails;
import com.quadetra.series.NavSeriesPlayer;
import com.quadetra.series.NavSeriesScreen;
import com.quadetra.series.NavSeriesSearchScreen;
import com.quadetra.series.model.EpisodesModel;
import com.quadetra.series.model.SeriesModel;
import com.quadetra.standin.StandInServer;
import com.quadetra.utils.AppEndpoint;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** NavSeriesDetails, started by Intent with its extras against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SeriesDetailsTest {

    private StandInServer server;
    private Application app;
    private NavSeriesDetails screen;
    /**
     * Every controller open() has built, oldest first, so tearDown can destroy each screen; a test
     * that opens twice reaches the second screen as opened.get(1).
     */
    private final List<ActivityController<NavSeriesDetails>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // A new server per test rereads its JSON data file in the constructor, so edits to
        // server.data never carry over, and binding port 0 gives it a free port.
        server = new StandInServer().start();
        // serverApi is static, so it is reset here for each test;
        // noSeasonsOrAFailedRequestShowTheirToast points it elsewhere and would otherwise leave
        // later tests on a wrong path.
        AppEndpoint.serverApi = server.apiUrl();
        app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the values are there before the activity reads them.
        // The server answers season and episode requests only when srv equals baseUrl() exactly,
        // with no trailing slash, and user and pass match one of its Xtream users; otherwise it
        // returns an empty list.
        app.getSharedPreferences("FlexIptvPreferences", Context.MODE_PRIVATE).edit()
                .putString("endpointXstreamHttps", server.baseUrl()).putString("xusername", "demo")
                .putString("xpassword", "demo123").commit();
    }

    @After
    public void tearDown() {
        // A screen left registered would take (and cancel) the next test's focus events.
        for (ActivityController<NavSeriesDetails> controller : opened) controller.pause().stop().destroy();
        server.stop();
    }

    private SeriesModel series(int index) {
        // Parsed from server.data on each call, so a field added there before open(), such as
        // backdrop_path, also reaches the SeriesModel in the Intent.
        return new Gson().fromJson(server.data.getAsJsonArray("series").get(index), SeriesModel.class);
    }

    private void open(int index, String navigationBack) {
        // catId 4, "harbour" and "title" are checked only in the back test, where they must come
        // back in the Intent for NavSeriesSearchScreen.
        Intent intent = new Intent(app, NavSeriesDetails.class).putExtra("series", series(index))
                .putExtra("navigationBack", navigationBack).putExtra("catId", 4)
                .putExtra("searchWord", "harbour").putExtra("searchType", "title");
        // setup() takes the activity through create, start, postCreate, resume and visible, so the
        // screen has begun loading when open() returns; earlier screens stay alive until tearDown.
        opened.add(Robolectric.buildActivity(NavSeriesDetails.class, intent).setup());
        screen = opened.get(opened.size() - 1).get();
    }

    private RecyclerView list(int id) {
        return screen.findViewById(id);
    }

    /** Runs until the list shows these texts. */
    private void shows(int id, String texts) throws InterruptedException {
        // Waits for the texts and then asserts them again, so a timeout fails showing the expected
        // and actual lists rather than a bare false.
        Looping.runUntil(() -> LiveFragmentsTest.texts(list(id)).equals(texts));
        assertEquals(texts, LiveFragmentsTest.texts(list(id)));
    }

    private View item(int id, int position) {
        // findViewHolderForAdapterPosition gives null for a row not yet laid out, which would
        // throw here, so tests call shows() on the list before reaching its items.
        return list(id).findViewHolderForAdapterPosition(position).itemView;
    }

    private List<SeriesWatched> watched() {
        // 77 is the id of series(0), the series most tests open; the first test sees it in
        // lblMovieIds.
        return FlexIptvApp.getInstance().getDatabase().seriesWatchedDao().getLastWatched(77);
    }

    @Test
    public void opensWithTheSeriesOrClosesWithoutExtras() throws Exception {
        open(0, "NavSeriesScreen");
        assertEquals("77", screen.lblMovieIds.getText().toString());
        assertEquals("HARBOUR TOWN", screen.lblMovieTitle.getText().toString());
        assertEquals(0.2f, screen.lblMovieTitle.getLetterSpacing(), 0.001f);
        assertEquals("A small port and its people.", screen.lblMoviePlot.getText().toString());
        // The cover arrives later than setup, so the test loops until the ImageView has a
        // drawable.
        assertTrue(Looping.runUntil(() -> screen.coverBig.getDrawable() != null));

        // Resolved against the working directory, so the test must run from the module root, as
        // StandInServer's data path also requires.
        String image = new java.io.File("src/main/res/drawable/no_episode.png").toURI().toString();
        JsonArray backdrop = new JsonArray();
        backdrop.add(image);
        // Added to series 0 in server.data, so the next open(0) carries the backdrop in its
        // SeriesModel.
        server.data.getAsJsonArray("series").get(0).getAsJsonObject().add("backdrop_path", backdrop);
        open(0, "NavSeriesScreen");
        // The bitmaps here have no pixels, so there is no vibrant swatch: the title takes the default colour.
        assertTrue(Looping.runUntil(() -> screen.lblMovieTitle.getCurrentTextColor() == app.getColor(R.color.v3_accent)));

        // Built with no extras, the activity is expected to finish itself during setup.
        NavSeriesDetails empty = Robolectric.buildActivity(NavSeriesDetails.class).setup().get();
        assertTrue(empty.isFinishing());
    }

    @Test
    public void seasonsAndTheEpisodesOfSeasonOneLoad() throws Exception {
        open(0, "NavSeriesScreen");
        shows(R.id.recyclerSeasons, "[SEASON 1, SEASON 2]");
        shows(R.id.episodeGrids, "[Arrival, Low Tide, The Storm]");
        assertTrue(item(R.id.episodeGrids, 0).isSelected());
    }

    @Test
    public void theLastWatchedSeasonAndEpisodeAreRestored() throws Exception {
        // This local app hides the Application field of the same name for the rest of the test.
        FlexIptvApp app = FlexIptvApp.getInstance();
        SeriesWatched last = new SeriesWatched();
        last.setSeriesId(77);
        // seasonPosition 2 stands for SEASON 2, the row at adapter position 1, while
        // episodePosition is zero-based: 1 selects Thaw, the second of [Frost, Thaw].
        last.setSeasonPosition(2);
        last.setEpisodePosition(1);
        app.getDatabase().seriesWatchedDao().insertLastWatched(last);
        // Inserted before open(), since the screen is expected to read the record while it loads.
        open(0, "NavSeriesScreen");
        shows(R.id.episodeGrids, "[Frost, Thaw]");
        assertTrue(item(R.id.episodeGrids, 1).isSelected());
    }

    @Test
    public void noSeasonsOrAFailedRequestShowTheirToast() throws Exception {
        // For series 1 the expected toast is the no-seasons one; the server answers a series
        // without seasons with its one-object placeholder list.
        open(1, "NavSeriesScreen");
        // The expected texts, double spaces included, are compared with equals, so they must match
        // the app's strings exactly.
        assertTrue(Looping.runUntil(() -> "NO  SEASONS FOUND .CONTACT YOUR PROVIDER.".equals(ShadowToast.getTextOfLatestToast())));
        // A path under /nowhere/ falls to the default case of StandInServer.answer, which returns
        // null, so the request gets a 404 with no body.
        AppEndpoint.serverApi = server.baseUrl() + "/nowhere/";
        open(0, "NavSeriesScreen");
        assertTrue(Looping.runUntil(() -> "SOMETHING WENT WRONG  ON OUR END.".equals(ShadowToast.getTextOfLatestToast())));

        // Malformed seasons, then malformed episodes, show the same toast.
        ShadowToast.reset();
        // Whatever is appended after the '?' becomes query string, so the server sees the path
        // /player_api.php; with no action in that query, playerApi answers its user_info object.
        AppEndpoint.serverApi = server.baseUrl() + "/player_api.php?"; // a JSON object, not a list
        open(0, "NavSeriesScreen");
        assertTrue(Looping.runUntil(() -> "SOMETHING WENT WRONG  ON OUR END.".equals(ShadowToast.getTextOfLatestToast())));
        ShadowToast.reset();
        AppEndpoint.serverApi = server.apiUrl();
        // Replaces the id of season 1's first episode with an object; seasons are sent without
        // their episodes, so they still parse while season 1's episode list does not.
        server.data.getAsJsonArray("series").get(0).getAsJsonObject().getAsJsonArray("seasons").get(0).getAsJsonObject()
                .getAsJsonArray("episodes").get(0).getAsJsonObject().add("id", new JsonObject());
        open(0, "NavSeriesScreen");
        assertTrue(Looping.runUntil(() -> "SOMETHING WENT WRONG  ON OUR END.".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void focusShowsTheEpisodeAndASeasonLoadsItsEpisodesOnOneQueue() throws Exception {
        // Counted before the screen opens, so only threads started in this test add to the
        // difference checked at the end.
        long before = ServicesTest.dispatchers();
        open(0, "NavSeriesScreen");
        shows(R.id.episodeGrids, "[Arrival, Low Tide, The Storm]");
        // The labels are asserted right after requestFocus with no looping, so the screen must
        // fill them synchronously on focus.
        item(R.id.episodeGrids, 2).requestFocus();
        assertEquals("THE STORM", screen.lblEpisodeTitle.getText().toString());
        assertEquals("2021-09-28", screen.lblEpisodeRelease.getText().toString());
        assertEquals("Every boat is called home.", screen.lblEpisodeDescriptions.getText().toString());
        assertEquals("50min", screen.lblEpisodeDuration.getText().toString());
        assertEquals("IMDB : 5/10", screen.lblEpisodeRatings.getText().toString());

        item(R.id.recyclerSeasons, 1).performClick();
        shows(R.id.episodeGrids, "[Frost, Thaw]");
        // Volley starts four NetworkDispatcher threads per RequestQueue by default, so a rise of
        // at most four means the season click reused the screen's queue instead of starting
        // another one.
        assertTrue(Looping.runUntil(() -> ServicesTest.dispatchers() - before <= 4));
    }

    @Test
    public void anEpisodeIsSavedAsLastWatchedAndOpensThePlayer() throws Exception {
        open(0, "NavSeriesScreen");
        shows(R.id.episodeGrids, "[Arrival, Low Tide, The Storm]");
        // Clicks Low Tide, the second episode; the player Intent carries it, the series, all three
        // episodes and position 1 twice.
        item(R.id.episodeGrids, 1).performClick();
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(NavSeriesPlayer.class.getName(), player.getComponent().getClassName());
        assertEquals("770102", ((EpisodesModel) player.getSerializableExtra("episode")).getId());
        assertEquals(77, ((SeriesModel) player.getSerializableExtra("series")).getSeriesId());
        assertEquals(3, ((List<?>) player.getSerializableExtra("episodeList")).size());
        assertEquals(1, player.getIntExtra("episodePosition", -1));
        assertEquals(1, player.getIntExtra("realSelectedPosition", -1));
        // Read straight after the click with no waiting, so the record must be written before
        // performClick returns.
        assertEquals(770102, watched().get(0).getSeriesEpisode());
        assertEquals(1, watched().get(0).getEpisodePosition());

        item(R.id.recyclerSeasons, 1).performClick();
        shows(R.id.episodeGrids, "[Frost, Thaw]");
        item(R.id.episodeGrids, 0).performClick();
        // Still one record after a second episode: the series' last-watched entry is replaced, not
        // added to.
        assertEquals(1, watched().size());
        assertEquals(2, watched().get(0).getSeriesSeason());
        assertEquals(770201, watched().get(0).getSeriesEpisode());
        // Season position 2 and episode position 0 for Frost, the same form
        // theLastWatchedSeasonAndEpisodeAreRestored inserts.
        assertEquals(2, watched().get(0).getSeasonPosition());
        assertEquals(0, watched().get(0).getEpisodePosition());

        // A season without episodes leaves this grid in place, and a press still plays this grid's episodes.
        server.data.getAsJsonArray("series").get(0).getAsJsonObject().getAsJsonArray("seasons").get(0).getAsJsonObject()
                .add("episodes", new JsonArray());
        int asked = server.requests.size();
        item(R.id.recyclerSeasons, 0).performClick();
        // Nothing on screen changes, so the loop waits until the request has reached the server
        // and half a second has passed, leaving time for the answer to be handled.
        long answered = System.currentTimeMillis() + 500;
        assertTrue(Looping.runUntil(() -> server.requests.size() > asked && System.currentTimeMillis() > answered));
        // Drops the Intents started earlier so the next getNextStartedActivity returns this
        // click's.
        shadowOf(app).clearNextStartedActivities();
        item(R.id.episodeGrids, 1).performClick();
        List<?> episodes = (List<?>) shadowOf(app).getNextStartedActivity().getSerializableExtra("episodeList");
        // Index 1 is still Thaw from season 2, so the grid kept its episodes after the empty
        // answer.
        assertEquals("770202", ((EpisodesModel) episodes.get(1)).getId());
    }

    @Test
    public void theFavouriteButtonAddsAndRemovesTheShow() throws Exception {
        // Set before open() so the SeriesModel in the Intent carries the rating.
        server.data.getAsJsonArray("series").get(0).getAsJsonObject().addProperty("rating", "8.5");
        open(0, "NavSeriesScreen");
        screen.btnAddFavorite.requestFocus();
        assertEquals(app.getString(R.string.AddTo), screen.btnAddFavorite.getText().toString());
        screen.btnAddFavorite.performClick();
        assertEquals(1, FlexIptvApp.getInstance().getDatabase().favoriteShowDao().getFavoriteShow(77).size());
        assertEquals(app.getString(R.string.RemoveFavorites), screen.btnAddFavorite.getText().toString());
        screen.btnAddFavorite.performClick();
        // A second click deletes the row for series 77 and the label returns to AddTo.
        assertEquals(0, FlexIptvApp.getInstance().getDatabase().favoriteShowDao().getFavoriteShow(77).size());
        assertEquals(app.getString(R.string.AddTo), screen.btnAddFavorite.getText().toString());
    }

    @Test
    public void theTrailerShowsOnlyWithATrailerAndPlaysItsYoutubeId() throws Exception {
        open(0, "NavSeriesScreen");
        assertEquals(View.VISIBLE, screen.btnWatchTrailer.getVisibility());
        screen.btnWatchTrailer.performClick();
        // Idles the main looper so the dialog's fragment transaction runs and its view exists.
        shadowOf(Looper.getMainLooper()).idle();
        // A framework android.app.DialogFragment, so it is found through getFragmentManager, not a
        // support manager.
        DialogFragment trailer = (DialogFragment) screen.getFragmentManager().findFragmentByTag("MovieTrailerPreview");
        View dialog = trailer.getView();
        assertEquals("HARBOUR TOWN", ((TextView) dialog.findViewById(R.id.lblTrailerName)).getText().toString());
        assertEquals("2021  Drama Mystery  8/10", ((TextView) dialog.findViewById(R.id.lblTrailerInfo)).getText().toString());
        dialog.findViewById(R.id.btnPlayTrailer).performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // Only the end is checked, so the URL in front of the video id is not pinned.
        assertTrue(play.getDataString().endsWith("hT7xK2mQ9wE"));

        open(1, "NavSeriesScreen");
        // INVISIBLE rather than GONE, so the button keeps its place in the layout.
        assertEquals(View.INVISIBLE, screen.btnWatchTrailer.getVisibility());
    }

    @Test
    public void backReturnsWhereTheScreenCameFromAndKeysAndMessagesAreHandled() throws Exception {
        open(0, "NavSeriesScreen");
        screen.onBackPressed();
        assertEquals(NavSeriesScreen.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The first screen stays alive in opened until tearDown, so two screens exist from here
        // on.
        open(0, "NavSeriesSearchScreen");
        shows(R.id.recyclerSeasons, "[SEASON 1, SEASON 2]");
        screen.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertTrue(list(R.id.recyclerSeasons).hasFocus());
        // On a Mi box, D-pad left from an episode, passed on as the device does, ends on the season list.
        ShadowBuild.setModel("MIBOX3");
        opened.get(1).windowFocusChanged(true);
        shows(R.id.episodeGrids, "[Arrival, Low Tide, The Storm]");
        // requestFocusFromTouch leaves touch mode before asking for focus, so the episode takes
        // focus as on a D-pad device.
        item(R.id.episodeGrids, 1).requestFocusFromTouch();
        // Dispatched through ViewRootImpl so the key takes the whole window path, focus search
        // included, not only onKeyDown.
        screen.getWindow().getDecorView().getViewRootImpl()
                .dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list(R.id.recyclerSeasons).hasFocus());
        // Posted on the default EventBus; the screen is expected to show its NotificationDialog
        // once the looper runs.
        EventBus.getDefault().post(new NotificationNewEvent());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(screen.getFragmentManager().findFragmentByTag("NotificationDialog"));

        screen.onBackPressed();
        // Back from a screen opened with "NavSeriesSearchScreen" returns there with the series and
        // the search extras open() passed in.
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(NavSeriesSearchScreen.class.getName(), search.getComponent().getClassName());
        assertEquals(77, ((SeriesModel) search.getSerializableExtra("series")).getSeriesId());
        assertEquals("harbour", search.getStringExtra("searchWord"));
        assertEquals("title", search.getStringExtra("searchType"));
        assertEquals(4, search.getIntExtra("catId", 0));
    }
}
