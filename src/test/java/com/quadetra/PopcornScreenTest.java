/*
 * Tests NavPopcornScreen, which is built from an explicit Intent against a StandInServer with
 * boxActive set. open() creates a new screen, and tests call it again after changing preferences
 * or the endpoint, so screen and controller always refer to the latest one. list() polls until
 * R.id.moviesContainer holds a PopcornMovieFragment with an adapter. Assertions then read its rows
 * of MoviePopcornModel titles, the lblErrors text, the menuVisible flag, the leftMenu and
 * framePreview fragments, and the intents recorded by the shadow application.
 */
package com.quadetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ListRow;

import com.quadetra.demand.NavDemandScreen;
import com.quadetra.home.NavHomeScreen;
import com.quadetra.notification.events.NotificationNewEvent;
import com.quadetra.popcorn.NavPopcornPlayer;
import com.quadetra.popcorn.NavPopcornScreen;
import com.quadetra.popcorn.NavPopcornSearchScreen;
import com.quadetra.popcorn.event.PopcornMenuClickEvent;
import com.quadetra.popcorn.fragment.PopcornMenuFragment;
import com.quadetra.popcorn.fragment.PopcornMovieFragment;
import com.quadetra.popcorn.fragment.PopcornMovieNewFragment;
import com.quadetra.popcorn.fragment.PopcornPreviewFragment;
import com.quadetra.popcorn.model.MoviePopcornModel;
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

import java.util.ArrayList;
import java.util.List;

/** NavPopcornScreen, started by Intent against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PopcornScreenTest {

    private StandInServer server;
    private Application app;
    /**
     * Kept so that the last test can drive the screen through stop and restart.
     */
    private ActivityController<NavPopcornScreen> controller;
    private NavPopcornScreen screen;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer().start();
        AppEndpoint.serverApi = server.apiUrl();
        app = RuntimeEnvironment.getApplication();
        // boxActive true lets the screen load movies; tests set it false to get the account
        // message.
        prefs().edit().putBoolean("boxActive", true).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("FlexIptvPreferences", Context.MODE_PRIVATE);
    }

    private void open() {
        // setup() runs create, start and resume, so the screen is showing when open returns.
        controller = Robolectric.buildActivity(NavPopcornScreen.class, new Intent(app, NavPopcornScreen.class)).setup();
        screen = controller.get();
    }

    private PopcornMovieFragment list() throws InterruptedException {
        // Waits for both the fragment and its adapter, since the fragment can be present before
        // its rows are set. The fragment is replaced by menu picks, so tests call list again after
        // a pick.
        assertTrue(Looping.runUntil(() -> list(screen) != null && list(screen).getAdapter() != null));
        shadowOf(Looper.getMainLooper()).idle();
        return list(screen);
    }

    private static PopcornMovieFragment list(NavPopcornScreen screen) {
        Fragment fragment = screen.getFragmentManager().findFragmentById(R.id.moviesContainer);
        // Null while the container is empty or holds another fragment type, as when the account is
        // inactive.
        return fragment instanceof PopcornMovieFragment ? (PopcornMovieFragment) fragment : null;
    }

    private static List<String> row(PopcornMovieFragment list, int index) {
        List<String> titles = new ArrayList<>();
        ArrayObjectAdapter cards = (ArrayObjectAdapter) ((ListRow) list.getAdapter().get(index)).getAdapter();
        // In the genre list, these items are also MoviePopcornModel, and their titles are the
        // genre names.
        for (int i = 0; i < cards.size(); i++) titles.add(((MoviePopcornModel) cards.get(i)).getTitle());
        return titles;
    }

    private String error() {
        return ((TextView) screen.findViewById(R.id.lblErrors)).getText().toString();
    }

    private void pick(String item) {
        // Menu entries are found by view tag, such as "year" or "search", inside the leftMenu
        // fragment's view.
        screen.getFragmentManager().findFragmentById(R.id.leftMenu).getView().findViewWithTag(item).performClick();
    }

    private Intent next() {
        // Each call consumes one recorded Intent, so it returns the next started activity, or null
        // once none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    private void key(int keyCode) {
        // Calls onKeyDown directly, without going through the window's key dispatch.
        screen.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void opensTheMenuAndTheNewestMoviesOrTheAccountMessage() throws Exception {
        open();
        assertTrue(screen.getFragmentManager().findFragmentById(R.id.leftMenu) instanceof PopcornMenuFragment);
        assertFalse(screen.menuVisible);
        PopcornMovieFragment list = list();
        assertTrue(list instanceof PopcornMovieNewFragment);
        // The newest movies come in rows of five: seven titles give rows of 5 and 2.
        assertEquals("[Northern Line, Cold Trail, Apple Season, Moon Garden, Harbour Lights]", row(list, 0).toString());
        assertEquals("[Big Little Band, Zero Hour]", row(list, 1).toString());
        assertEquals("", error());

        // fixedMenu makes the new screen open with its menu shown. boxActive false makes it show
        // the account message and load no movie list.
        prefs().edit().putBoolean("fixedMenu", true).putBoolean("boxActive", false).commit();
        open();
        assertTrue(screen.menuVisible);
        assertEquals(" PLEASE  CHECK  YOUR ACCOUNT", error());
        assertNull(screen.getFragmentManager().findFragmentById(R.id.moviesContainer));
    }

    @Test
    public void menuPicksStoreAndLoadTheirListOrOpenTheirScreens() throws Exception {
        // Stored before opening; picking a list type below must reset both to 0.
        prefs().edit().putInt("popcornLastRow", 1).putInt("popcornLastItem", 1).commit();
        open();
        list();
        pick("year");
        // The wait needs a fragment other than the newest-movies one, because that one is still in
        // place right after the pick.
        assertTrue(Looping.runUntil(() -> list(screen) != null && !(list(screen) instanceof PopcornMovieNewFragment)
                && list(screen).getAdapter() != null));
        assertEquals("[Moon Garden, Zero Hour, Big Little Band, Harbour Lights, Cold Trail]", row(list(), 0).toString());
        assertEquals("year", prefs().getString("lastSearchTypePopcorn", ""));
        assertEquals(0, prefs().getInt("popcornLastRow", -1));
        assertEquals(0, prefs().getInt("popcornLastItem", -1));

        pick("search");
        Intent search = next();
        assertEquals(NavPopcornSearchScreen.class.getName(), search.getComponent().getClassName());
        // Opening search from the menu passes "ALL MOVIES" as the word and names this screen as
        // the one to go back to.
        assertEquals("ALL MOVIES", search.getStringExtra("searchWord"));
        assertEquals("NavPopcornScreen", search.getStringExtra("navigationBack"));
        pick("demand");
        assertEquals(NavDemandScreen.class.getName(), next().getComponent().getClassName());

        prefs().edit().putBoolean("boxActive", false).commit();
        pick("alphabet");
        assertEquals("PLEASE  CHECK  YOUR  ACCOUNT", error());
        // The earlier intents were consumed by next(), so null here means the inactive account
        // started nothing.
        assertNull(next());
    }

    @Test
    public void theSavedRowAndItemAreRestoredAndAFailedLoadIsShown() throws Exception {
        // With "alphabet" stored, the screen opens on the alphabetical list and restores row 1 and
        // item 1 within that row.
        prefs().edit().putString("lastSearchTypePopcorn", "alphabet").putInt("popcornLastRow", 1).putInt("popcornLastItem", 1).commit();
        open();
        PopcornMovieFragment list = list();
        assertEquals("[Apple Season, Big Little Band, Cold Trail, Harbour Lights, Moon Garden]", row(list, 0).toString());
        assertEquals(1, list.getSelectedPosition());
        assertEquals(1, ((androidx.leanback.widget.ListRowPresenter.ViewHolder) list.getRowsFragment().getRowViewHolder(1))
                .getGridView().getSelectedPosition());

        // Points the endpoint away from the API, so the newly opened screen's load fails and shows
        // the error text.
        AppEndpoint.serverApi = server.baseUrl() + "/nowhere/";
        open();
        assertTrue(Looping.runUntil(() -> error().startsWith("SOMETHING WENT WRONG")));
    }

    @Test
    public void focusPreviewsAMovieAndLeftOrRightMoveTheMenu() throws Exception {
        open();
        PopcornMovieFragment list = list();
        // Focusing a movie card puts a PopcornPreviewFragment in framePreview with the title in
        // upper case.
        LiveFragmentsTest.card(list.getView(), "Cold Trail").requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment preview = screen.getFragmentManager().findFragmentById(R.id.framePreview);
        assertTrue(preview instanceof PopcornPreviewFragment);
        assertEquals("COLD TRAIL", ((TextView) preview.getView().findViewById(R.id.lblPreviewTitle)).getText().toString());

        View first = LiveFragmentsTest.card(list.getView(), "Northern Line");
        first.requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        // focusSearch is called directly on the container and on the menu. Moving left from the
        // first card shows the menu, and moving right from the first menu entry hides it again.
        screen.movieContainer.focusSearch(first, View.FOCUS_LEFT);
        assertTrue(screen.menuVisible);
        screen.leftMenu.focusSearch(screen.leftMenu.getChildAt(0), View.FOCUS_RIGHT);
        assertFalse(screen.menuVisible);
    }

    @Test
    public void genreEntriesOpenTheSearchWithoutPreview() throws Exception {
        // With "genre" stored, the list shows genre entries; focusing one opens no preview, and
        // clicking opens the search with that genre.
        prefs().edit().putString("lastSearchTypePopcorn", "genre").commit();
        open();
        PopcornMovieFragment list = list();
        assertEquals("[Comedy, Drama, Family, Thriller]", row(list, 0).toString());
        View drama = LiveFragmentsTest.card(list.getView(), "Drama");
        drama.requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.getFragmentManager().findFragmentById(R.id.framePreview));
        drama.performClick();
        Intent search = next();
        assertEquals(NavPopcornSearchScreen.class.getName(), search.getComponent().getClassName());
        assertEquals("DRAMA", search.getStringExtra("searchWord"));
        assertEquals("genre", search.getStringExtra("searchType"));
    }

    @Test
    public void aMovieOpensThePlayerResumingOnlyWithAStoredPlayTime() throws Exception {
        open();
        PopcornMovieFragment list = list();
        // Cold Trail has id 9006. Without a stored play time, the player intent carries no
        // "resume" extra. Its position, item 1, is stored.
        LiveFragmentsTest.card(list.getView(), "Cold Trail").performClick();
        Intent player = next();
        assertEquals(NavPopcornPlayer.class.getName(), player.getComponent().getClassName());
        assertEquals(9006, ((MoviePopcornModel) player.getSerializableExtra("movie")).getId());
        assertEquals("NavPopcornScreen", player.getStringExtra("navigationBack"));
        assertFalse(player.hasExtra("resume"));
        assertEquals(1, prefs().getInt("popcornLastItem", -1));

        // Play times are kept per movie, keyed by the id as a string. Once "9006" has a value, the
        // same click asks the player to resume.
        app.getSharedPreferences("MoviePlayTime", Context.MODE_PRIVATE).edit().putLong("9006", 1200L).commit();
        LiveFragmentsTest.card(list.getView(), "Cold Trail").performClick();
        assertTrue(next().getBooleanExtra("resume", false));
    }

    @Test
    public void keysToggleOrFocusTheMenuAndBackGoesHome() throws Exception {
        open();
        // MENU shows the menu, MEDIA_REWIND hides it, and BACK starts the home screen.
        key(KeyEvent.KEYCODE_MENU);
        assertTrue(screen.menuVisible);
        key(KeyEvent.KEYCODE_MEDIA_REWIND);
        assertFalse(screen.menuVisible);
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(NavHomeScreen.class.getName(), next().getComponent().getClassName());

        prefs().edit().putBoolean("fixedMenu", true).commit();
        open();
        // Making the frame focusable and focusing it puts the focus where the MENU key must take
        // it away. The asserts below check that the frame became unfocusable.
        screen.movieContainer.setFocusable(true);
        screen.movieContainer.requestFocusFromTouch(); // leaves touch mode, as a D-pad does
        key(KeyEvent.KEYCODE_MENU);
        assertTrue(screen.menuVisible);
        assertFalse(screen.movieContainer.isFocusable());
        // A menu entry, not the frame, takes the focus, so D-pad keys reach the menu.
        assertEquals(screen.getFragmentManager().findFragmentById(R.id.leftMenu).getView(), screen.getWindow().getDecorView().findFocus().getParent());
    }

    @Test
    public void afterStopAndRestartTheScreenStillHandlesItsEvents() throws Exception {
        open();
        list();
        // Drives the screen through a full stop and restart. The events posted afterwards are
        // still handled: the alphabet pick replaces the list, and a new notification shows the
        // "NotificationDialog" fragment.
        controller.pause().stop().restart().start().resume();
        EventBus.getDefault().post(new PopcornMenuClickEvent("alphabet"));
        assertTrue(Looping.runUntil(() -> list(screen) != null && !(list(screen) instanceof PopcornMovieNewFragment)));
        EventBus.getDefault().post(new NotificationNewEvent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.getFragmentManager().findFragmentByTag("NotificationDialog") != null);
    }
}
