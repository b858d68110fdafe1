/*
 * Tests for the live-TV fragments. Each test starts a StandInServer and points
 * AppEndpoint.serverApi and the "FlexIptvPreferences" store at it. It then hosts one fragment in a
 * bare Activity and drives the paused main looper through Looping.runUntil until the fragment
 * posts an EventBus event or its views change. The test instance registers itself on the default
 * bus, so onEvent records the events delivered to it in posted. await and last read that list from
 * the newest entry backwards, which is why steps that host a second fragment call posted.clear()
 * first: otherwise an earlier event would satisfy the later wait.
 */
package com.quadetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quadetra.live.event.ChannelFocusEvent;
import com.quadetra.live.event.ChannelLoadedEvent;
import com.quadetra.live.event.ChannelPressEvent;
import com.quadetra.live.event.LiveCategoryFocusEvent;
import com.quadetra.live.event.LiveCategoryLoadEvent;
import com.quadetra.live.event.LiveCategoryPlayerSelectedEvent;
import com.quadetra.live.event.LiveChannelSelectedEvent;
import com.quadetra.live.fragment.ChannelFragment;
import com.quadetra.live.fragment.LiveCategoryFragment;
import com.quadetra.live.fragment.LiveEpgFragment;
import com.quadetra.live.fragment.OnScreenCategoryFragment;
import com.quadetra.live.fragment.OnScreenChannelFragment;
import com.quadetra.live.model.LiveChanModel;
import com.quadetra.settings.NavSettingsScreen;
import com.quadetra.standin.StandInServer;
import com.quadetra.utils.AppEndpoint;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

/** The live fragments, each hosted in a plain Activity under Theme.Leanback, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LiveFragmentsTest {

    /**
     * Started fresh in setUp and stopped in tearDown. Tests edit server.data, the JSON the server
     * answers from, to change its next replies.
     */
    private StandInServer server;
    private Application app;
    /**
     * Synchronized because onEvent runs on whichever thread posts the event, while last reads the
     * list from the test thread.
     */
    public final List<Object> posted = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        server = new StandInServer().start();
        // AppEndpoint.serverApi is a static field that outlives a test. Resetting it here undoes
        // the "/nowhere/" and player_api.php redirections that some tests make.
        AppEndpoint.serverApi = server.apiUrl();
        app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the fragment sees the endpoint and the demo credentials
        // as soon as it is hosted. Tests override xpassword or add keys before hosting.
        prefs().edit().putString("endpointXstreamHttps", server.baseUrl())
                .putString("xusername", "demo").putString("xpassword", "demo123").commit();
        // The default bus is a process-wide singleton. Without the unregister in tearDown, it
        // would keep delivering events to this finished test instance.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    /**
     * Subscribing to Object makes the bus hand over events of any type, because EventBus matches
     * subscribers by the event's supertypes by default.
     */
    @Subscribe
    public void onEvent(Object event) {
        posted.add(event);
    }

    /** Hosts the fragment the way the GUIDE says: a plain Activity under Theme.Leanback. */
    static Activity host(Fragment fragment) {
        // The theme is set before setup(), which runs onCreate; Leanback widgets look up
        // attributes from Theme.Leanback. commitNow adds the fragment synchronously, so its view
        // exists when this returns. Each call builds a new Activity, and the earlier ones stay
        // alive.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        controller.get().setTheme(R.style.Theme_Leanback);
        Activity activity = controller.setup().get();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    private SharedPreferences prefs() {
        // The same preference file name is used in LiveStart and PopcornScreenTest, and the
        // fragments read and write it.
        return app.getSharedPreferences("FlexIptvPreferences", Context.MODE_PRIVATE);
    }

    /** Runs until an event of that type is posted that is not a "loading" one. */
    private <T> T await(Class<T> type) throws InterruptedException {
        // The predicate ignores a ChannelLoadedEvent that only announces loading, so the
        // fragment's first "LOADING CHANNELS" post does not end the wait. It fails with "no
        // <type>" once Looping gives up after 30 s.
        assertTrue("no " + type.getSimpleName(), Looping.runUntil(() -> {
            T event = last(type);
            return event != null && !(event instanceof ChannelLoadedEvent && isLoading((ChannelLoadedEvent) event));
        }));
        // Runs main-looper tasks queued along with the event, such as layout and selection, before
        // the caller asserts on views. last is then read again because more events may have
        // arrived meanwhile.
        shadowOf(Looper.getMainLooper()).idle();
        return last(type);
    }

    private static boolean isLoading(ChannelLoadedEvent event) {
        // ChannelFragment marks loading by its message, while OnScreenChannelFragment marks it by
        // state "loading", as the tests below assert.
        return "loading".equals(event.state) || "LOADING CHANNELS".equals(event.message);
    }

    private <T> T last(Class<T> type) {
        // Iterating a synchronized list needs the caller to hold its lock. Returns null when no
        // event of the type was posted.
        synchronized (posted) {
            for (int i = posted.size() - 1; i >= 0; i--) {
                if (type.isInstance(posted.get(i))) return type.cast(posted.get(i));
            }
        }
        return null;
    }

    /** The texts of a list's items, as laid out. */
    static String texts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        // getChildCount counts only the attached views, not the adapter's items, so rows scrolled
        // out of view are left out. Each child is cast to TextView, so this only suits lists whose
        // items are plain text views.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        // For three items this gives the form "[News, Sports, Kids]" from List.toString.
        return texts.toString();
    }

    @Test
    public void liveCategoriesFillTheGridAndFocusStoresTheCategory() throws Exception {
        // Stored before hosting so the grid restores it: after the load, child 2 ("Kids") is
        // selected and child 0 is not.
        prefs().edit().putInt("lastCategoryMenuPosition", 2).commit();
        LiveCategoryFragment fragment = new LiveCategoryFragment();
        host(fragment);
        LiveCategoryLoadEvent loaded = await(LiveCategoryLoadEvent.class);
        assertTrue(loaded.loaded);
        assertEquals("done", loaded.message);
        assertEquals("[News, Sports, Kids]", texts(fragment.verticalGridView));
        assertTrue(fragment.verticalGridView.getChildAt(2).isSelected());
        assertFalse(fragment.verticalGridView.getChildAt(0).isSelected());
        // The fragment records a successful category load by setting xstreamAccount.
        assertTrue(prefs().getBoolean("xstreamAccount", false));

        // requestFocus runs the focus listener synchronously, so the event and the preferences are
        // checked without idling the looper.
        fragment.verticalGridView.getChildAt(1).requestFocus();
        assertEquals("Sports", last(LiveCategoryFocusEvent.class).liveCatModel.getCategoryName());
        // 2 is the category id the server gives "Sports", the same id channels(2, "Sports") uses.
        // Position 1 replaces the stored 2.
        assertEquals(2, prefs().getInt("liveSelectedCatId", 0));
        assertEquals("Sports", prefs().getString("liveSelectedCatName", ""));
        assertEquals(1, prefs().getInt("lastCategoryMenuPosition", 0));
    }

    @Test
    public void shortCategoryReplyRedirectsToPlaylistSettingsThreeSecondsLater() throws Exception {
        // With a wrong password, the category reply takes the branch that posts the redirect
        // message.
        prefs().edit().putString("xpassword", "wrong").commit();
        host(new LiveCategoryFragment());
        assertEquals("REDIRECT TO PLAYLIST SETTINGS ....", await(LiveCategoryLoadEvent.class).message);
        // Nothing is started yet, which shows the redirect is delayed. idleFor then advances the
        // looper clock by 3 s so the delayed start fires.
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(NavSettingsScreen.class.getName(), settings.getComponent().getClassName());
        assertEquals("playlist", settings.getStringExtra("fragment"));
    }

    @Test
    public void categoriesWithoutIdOrAFailedRequestPostTheirMessage() throws Exception {
        // Without category_id on the first category, the load is reported as failed, with loaded
        // false and the account message.
        server.data.getAsJsonArray("live_categories").get(0).getAsJsonObject().remove("category_id");
        host(new LiveCategoryFragment());
        LiveCategoryLoadEvent noId = await(LiveCategoryLoadEvent.class);
        assertFalse(noId.loaded);
        assertEquals("SOMETHING WENT WRONG \nPLEASE CHECK YOUR PLAYLIST ACCOUNT", noId.message);
        // The default here is true, so the assertion passes only if the fragment actually wrote
        // false.
        assertFalse(prefs().getBoolean("xstreamAccount", true));

        // Cleared so that await cannot return the failure event from the previous host.
        posted.clear();
        // serverApi is the prefix the fragment builds its request on, so this sends the category
        // request to a path that is not the API.
        AppEndpoint.serverApi = server.baseUrl() + "/nowhere/";
        host(new LiveCategoryFragment());
        assertEquals("SOMETHING WENT WRONG  ON OUR END\nPLEASE TRY  AGAIN LATER", await(LiveCategoryLoadEvent.class).message);

        posted.clear();
        AppEndpoint.serverApi = server.baseUrl() + "/player_api.php?"; // a JSON object, not a list
        host(new LiveCategoryFragment());
        assertEquals("SOMETHING WENT WRONG  ON OUR END\nPLEASE TRY  AGAIN LATER", await(LiveCategoryLoadEvent.class).message);
    }

    @Test
    public void credentialsWithPercentAndAmpersandLoadCategoriesAndChannels() throws Exception {
        // The server's user and the stored password both become "de%mo&1". The login succeeds only
        // if the value reaches the server intact, and in a query string that needs % and &
        // percent-encoded. channels then checks the channel request the same way.
        server.data.getAsJsonArray("xtream_users").get(0).getAsJsonObject().addProperty("password", "de%mo&1");
        prefs().edit().putString("xpassword", "de%mo&1").commit();
        host(new LiveCategoryFragment());
        assertTrue(await(LiveCategoryLoadEvent.class).loaded);
        channels(2, "Sports");
    }

    /**
     * Stores the category that ChannelFragment reads, hosts a new fragment and waits for its
     * finished ChannelLoadedEvent. posted is cleared first, so posted.get(0) is then this
     * fragment's loading event.
     */
    private ChannelFragment channels(int categoryId, String categoryName) throws InterruptedException {
        posted.clear();
        prefs().edit().putInt("liveSelectedCatId", categoryId).putString("liveSelectedCatName", categoryName).commit();
        ChannelFragment fragment = new ChannelFragment();
        host(fragment);
        assertTrue(await(ChannelLoadedEvent.class).loaded);
        return fragment;
    }

    private static List<String> names(ListRow row) {
        List<String> names = new ArrayList<>();
        ArrayObjectAdapter cards = (ArrayObjectAdapter) row.getAdapter();
        // Each card in a row's adapter is the LiveChanModel the fragment bound, so its name is the
        // channel name shown.
        for (int i = 0; i < cards.size(); i++) names.add(((LiveChanModel) cards.get(i)).getName());
        return names;
    }

    /**
     * Depth-first search of the view tree for the card whose title equals name. Only cards
     * currently in the hierarchy are found, and null is returned if none matches.
     * PopcornScreenTest uses it too.
     */
    static ImageCardView card(View view, String name) {
        if (view instanceof ImageCardView && name.equals(((ImageCardView) view).getTitleText())) return (ImageCardView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageCardView found = card(((ViewGroup) view).getChildAt(i), name);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void channelsOfTheStoredCategoryComeInRowsOfFiveAndTellFocusAndClick() throws Exception {
        // These are restored on load; row 1 becomes the selected position asserted below.
        prefs().edit().putInt("lastLiveChannelRow", 1).putInt("lastLiveChannelPosition", 0).commit();
        ChannelFragment fragment = channels(1, "News");
        ChannelLoadedEvent loading = (ChannelLoadedEvent) posted.get(0);
        assertFalse(loading.loaded);
        assertEquals("LOADING CHANNELS", loading.message);
        assertEquals("done", last(ChannelLoadedEvent.class).message);
        ArrayObjectAdapter rows = (ArrayObjectAdapter) fragment.getAdapter();
        // News has six channels, laid out in rows of five: 5 + 1 gives two rows. Sports, with two
        // channels, gives one row.
        assertEquals(2, rows.size());
        ListRow first = (ListRow) rows.get(0);
        assertEquals("News", first.getHeaderItem().getName());
        assertEquals("[World News, City News, News 24, Business Line, Parliament Live]", names(first).toString());
        assertEquals("[Science Now]", names((ListRow) rows.get(1)).toString());
        assertEquals(1, fragment.getSelectedPosition());

        ImageCardView cityNews = card(fragment.getView(), "City News");
        // Idling lets the focus and click listeners' posted work run before the events are read.
        cityNews.requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        ChannelFocusEvent focus = last(ChannelFocusEvent.class);
        assertEquals("City News", focus.liveChanModel.getName());
        assertEquals(0, focus.selectedRow); // the focused card's row, not the row selected before
        cityNews.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ChannelPressEvent press = last(ChannelPressEvent.class);
        assertEquals("City News", press.liveChanModel.getName());
        // City News is at index 1 within its row.
        assertEquals(1, press.selectedItem);

        ChannelFragment sports = channels(2, "Sports");
        ArrayObjectAdapter sportRows = (ArrayObjectAdapter) sports.getAdapter();
        assertEquals(1, sportRows.size());
        assertEquals("[Football One, Tennis Court]", names((ListRow) sportRows.get(0)).toString());
    }

    private LiveChanModel channel(int index) {
        // Builds the model from the same live_streams JSON the server serves. Index 0 is stream
        // 101 (World News), index 1 is stream 102 (City News), and index 2 has no guide listings.
        JsonElement json = server.data.getAsJsonArray("live_streams").get(index);
        return new Gson().fromJson(json, LiveChanModel.class);
    }

    @Test
    public void epgShowsTheChannelAndItsNowAndNextInTheDeviceZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // A non-UTC default zone makes the guide's local times differ from the UTC times in the
        // reply. The default is JVM-wide, so the finally block restores it for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            LiveEpgFragment fragment = new LiveEpgFragment();
            fragment.setChannels(channel(0));
            host(fragment);
            // The next-programme label becoming visible is taken as the sign that the guide reply
            // was bound.
            assertTrue(Looping.runUntil(() -> fragment.lblEpgNext.getVisibility() == View.VISIBLE));
            assertEquals("101", fragment.lblChannelNumber.getText().toString());
            assertEquals("WORLD NEWS", fragment.lblChannelName.getText().toString());
            assertGuide(fragment, "101");
            // The logo loads asynchronously, so the test polls until the ImageView has a drawable.
            assertTrue(Looping.runUntil(() -> ((ImageView) fragment.getView()
                    .findViewById(R.id.channelLogo)).getDrawable() != null));

            EventBus.getDefault().post(new LiveChannelSelectedEvent(channel(1)));
            // Number and name change as soon as the event is posted, while the guide reloads
            // asynchronously; the wait below watches lblBottomNow move off the previous channel's
            // text.
            assertEquals("102", fragment.lblChannelNumber.getText().toString());
            assertEquals("CITY NEWS", fragment.lblChannelName.getText().toString());
            String before = fragment.lblBottomNow.getText().toString();
            assertTrue(Looping.runUntil(() -> !fragment.lblBottomNow.getText().toString().equals(before)));
            assertGuide(fragment, "102");

            // Adds "listings": 1 to stream 0 in the server data before reselecting it. The
            // assertions below expect the next slot to show the placeholders.
            server.data.getAsJsonArray("live_streams").get(0).getAsJsonObject().addProperty("listings", 1);
            EventBus.getDefault().post(new LiveChannelSelectedEvent(channel(0)));
            String cityNow = fragment.lblBottomNow.getText().toString();
            assertTrue(Looping.runUntil(() -> !fragment.lblBottomNow.getText().toString().equals(cityNow)));
            assertEquals(app.getString(R.string.NoInformation), fragment.lblBottomNext.getText().toString());
            assertEquals("no information", fragment.lblInfoNext.getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** What the guide should show, worked out from the stand-in's own answer with java.time. */
    private void assertGuide(LiveEpgFragment fragment, String streamId) throws Exception {
        // Fetches the same get_short_epg reply the fragment requests (limit 4) directly from the
        // server. It then checks listing 0 against the "now" labels and listing 1 against the
        // "next" labels: title, description and the local start-end range.
        String url = server.baseUrl() + "/player_api.php?username=demo&password=demo123&action=get_short_epg&stream_id="
                + streamId + "&limit=4";
        JsonArray listings = JsonParser.parseString(new String(new URL(url).openStream()
                .readAllBytes(), "UTF-8")).getAsJsonObject().getAsJsonArray("epg_listings");
        TextView[][] labels = {{fragment.lblBottomNow, fragment.lblInfoNow, fragment.lblEpgNow},
                {fragment.lblBottomNext, fragment.lblInfoNext, fragment.lblEpgNext}};
        // The reply's times carry no offset, so the formatter's UTC zone gives each parsed time
        // its instant.
        DateTimeFormatter utc = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                .withZone(ZoneOffset.UTC);
        for (int i = 0; i < 2; i++) {
            JsonObject listing = listings.get(i).getAsJsonObject();
            assertEquals(decode(listing.get("title").getAsString()), labels[i][0].getText().toString());
            assertEquals(decode(listing.get("description").getAsString()), labels[i][1].getText().toString());
            // For example, a start of 10:00:00 UTC and an end of 11:00:00 UTC become "15:30-16:30"
            // in Asia/Kolkata, which is 5:30 ahead.
            String range = local(utc, listing.get("start").getAsString()) + "-" + local(utc, listing.get("end").getAsString());
            assertEquals(range, labels[i][2].getText().toString());
        }
    }

    private static String decode(String base64) {
        // Titles and descriptions arrive Base64-encoded, and their bytes are read as UTF-8.
        return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
    }

    private static String local(DateTimeFormatter utc, String time) {
        return ZonedDateTime.parse(time, utc).withZoneSameInstant(ZoneId.of("Asia/Kolkata"))
                .format(DateTimeFormatter.ofPattern("HH:mm"));
    }

    @Test
    public void epgWithoutListingShowsThePlaceholders() throws Exception {
        LiveEpgFragment fragment = new LiveEpgFragment();
        fragment.setChannels(channel(2));
        host(fragment);
        // A channel without listings gets "00:00-00:00" as its time range, so the test waits for
        // that text before checking the other placeholders.
        assertTrue(Looping.runUntil(() -> "00:00-00:00".equals(fragment.lblEpgNow.getText().toString())));
        assertEquals(app.getString(R.string.NoInformation), fragment.lblBottomNow.getText().toString());
        assertEquals(app.getString(R.string.NoInformation), fragment.lblBottomNext.getText().toString());
        assertEquals("00:00-00:00", fragment.lblEpgNext.getText().toString());
        assertEquals("no information", fragment.lblInfoNow.getText().toString());
        assertEquals("no information", fragment.lblInfoNext.getText().toString());
    }

    @Test
    public void epgBindsARecreatedViewAndUnregistersWhenRemoved() throws Exception {
        LiveEpgFragment fragment = new LiveEpgFragment();
        fragment.setChannels(channel(2));
        Activity activity = host(fragment);
        // Detach and attach destroy and recreate the fragment's view. assertSame shows that
        // lblChannelName is rebound to the new view rather than left pointing at the old one.
        activity.getFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getFragmentManager().beginTransaction().attach(fragment).commitNow();
        assertSame(fragment.getView().findViewById(R.id.channelNames), fragment.lblChannelName);
        activity.getFragmentManager().beginTransaction().remove(fragment).commitNow();
        // Removing the fragment must unregister it from the default bus, which outlives the
        // fragment.
        assertFalse(EventBus.getDefault().isRegistered(fragment));
    }

    @Test
    public void onScreenCategoriesFillTheGridAndAcceptOneCategory() throws Exception {
        // Restored on load: child 1 is selected.
        prefs().edit().putInt("liveMenuPosition", 1).commit();
        OnScreenCategoryFragment fragment = new OnScreenCategoryFragment();
        host(fragment);
        // No load event is awaited here; the test waits for the three category rows to be laid
        // out.
        assertTrue(Looping.runUntil(() -> fragment.verticalGridView.getChildCount() == 3));
        assertEquals("[News, Sports, Kids]", texts(fragment.verticalGridView));
        assertTrue(fragment.verticalGridView.getChildAt(1).isSelected());
        assertTrue(prefs().getBoolean("xstreamAccount", false));

        fragment.verticalGridView.getChildAt(2).performClick();
        assertEquals("Kids", last(LiveCategoryPlayerSelectedEvent.class).liveCatModel.getCategoryName());
        // 3 is the server's id for "Kids". liveMenuPosition follows the clicked row.
        assertEquals(3, prefs().getInt("liveSelectedCatId", 0));
        assertEquals("Kids", prefs().getString("liveSelectedCatName", ""));
        assertEquals(2, prefs().getInt("liveMenuPosition", 0));

        JsonArray categories = server.data.getAsJsonArray("live_categories");
        while (categories.size() > 1) categories.remove(1);
        // xstreamAccount is reset so the next assertion shows that the single-category load sets
        // it again.
        prefs().edit().putBoolean("xstreamAccount", false).putInt("liveMenuPosition", 0).commit();
        OnScreenCategoryFragment one = new OnScreenCategoryFragment();
        host(one);
        assertTrue(Looping.runUntil(() -> one.verticalGridView.getChildCount() == 1));
        assertTrue(prefs().getBoolean("xstreamAccount", false));
        // posted was not cleared, so this covers both loads in the test: neither posts a
        // LiveCategoryLoadEvent.
        assertNull(last(LiveCategoryLoadEvent.class));
    }

    @Test
    public void onScreenChannelsOfTheStoredCategoryAcceptOneChannel() throws Exception {
        // Category 1 is News. lastLiveChannelPosition 3 is restored as the selected grid item.
        prefs().edit().putInt("liveSelectedCatId", 1).putInt("lastLiveChannelPosition", 3).commit();
        OnScreenChannelFragment fragment = new OnScreenChannelFragment();
        Activity activity = host(fragment);
        ChannelLoadedEvent finish = await(ChannelLoadedEvent.class);
        assertEquals("loading", ((ChannelLoadedEvent) posted.get(0)).state);
        assertEquals("finish", finish.state);
        assertEquals("", finish.message);
        VerticalGridView grid = activity.findViewById(R.id.channelMenuGrid);
        // The adapter count is used because the grid may not lay out every item. All six News
        // channels sit in one grid, not in rows of five.
        assertEquals(6, grid.getAdapter().getItemCount());
        assertTrue(grid.findViewHolderForAdapterPosition(3).itemView.isSelected());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBar6).getVisibility());

        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("City News", last(LiveChannelSelectedEvent.class).liveChannelModel.getName());
        // The clicked position replaces the stored 3.
        assertEquals(1, prefs().getInt("lastLiveChannelPosition", 0));

        posted.clear();
        // Category 3 ("Kids") has one channel, so the grid holds a single item.
        prefs().edit().putInt("liveSelectedCatId", 3).commit();
        Activity kids = host(new OnScreenChannelFragment());
        assertEquals("", await(ChannelLoadedEvent.class).message);
        assertEquals(1, ((VerticalGridView) kids.findViewById(R.id.channelMenuGrid)).getAdapter().getItemCount());
    }
}
