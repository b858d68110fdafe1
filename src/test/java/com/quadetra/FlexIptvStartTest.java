/*
 * Runs FlexIptvStart under Robolectric against a fresh StandInServer per test, shaping the
 * server's replies through its data, paid and stripeCustomerId fields before building the
 * activity. Each test then polls with Looping.runUntil until a request, a label, a stored
 * preference or a started activity appears, and checks which screen opens, what the status label
 * shows and what went into the preferences file and database. Tests read the preferences file by
 * its name, not through AppPreferences, so they see only committed values.
 */
package com.quadetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quadetra.authorize.OtpScreen;
import com.quadetra.database.dao.SeriesWatched;
import com.quadetra.home.NavHomeScreen;
import com.quadetra.service.HeartbeatService;
import com.quadetra.service.MessagingService;
import com.quadetra.service.SubscriptionService;
import com.quadetra.service.UpdateService;
import com.quadetra.settings.NavSettingsScreen;
import com.quadetra.standin.StandInServer;
import com.quadetra.utils.AppEndpoint;
import com.quadetra.utils.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlexIptvStartTest {

    private StandInServer server;
    private Application app;
    private FlexIptvStart activity;

    @Before
    public void setUp() throws Exception {
        // AppEndpoint.serverApi is static, so each test repoints it at its own server before any
        // activity exists.
        server = new StandInServer().start();
        AppEndpoint.serverApi = server.apiUrl();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SharedPreferences prefs() {
        // Same file name as AppPreferences uses; reading it here shows what the app has committed.
        return app.getSharedPreferences("FlexIptvPreferences", Context.MODE_PRIVATE);
    }

    private Intent startUntilActivity() throws InterruptedException {
        // Kept in the field so the caller can still read the activity's labels.
        activity = Robolectric.buildActivity(FlexIptvStart.class).setup().get();
        return nextScreen();
    }

    /** Runs the app until it opens one of its screens (the permission request is not one). */
    private Intent nextScreen() throws InterruptedException {
        // A one-element array, since the lambda can only capture an effectively final local but
        // may change its element.
        Intent[] opened = new Intent[1];
        Looping.runUntil(() -> {
            Intent next;
            // Intents with no component are taken off the queue and dropped; the loop stops at the
            // first with one and leaves later starts queued for the next call.
            while (opened[0] == null && (next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null) opened[0] = next;
            }
            return opened[0] != null;
        });
        // Null when runUntil gives up before any screen opens.
        return opened[0];
    }

    private void assertSettingsPage(Intent intent, String page) {
        assertEquals(NavSettingsScreen.class.getName(), intent.getComponent().getClassName());
        assertEquals(page, intent.getStringExtra("fragment"));
    }

    @Test
    public void startScreenShowsVersionAndAMacStyleIdFromTheFingerprint() throws Exception {
        activity = Robolectric.buildActivity(FlexIptvStart.class).setup().get();
        // Read straight after setup, before any looping.
        assertEquals("VERSION:1032", activity.lblVersion.getText().toString());
        assertEquals("PLEASE WAIT....\n", activity.lblStatusInfo.getText().toString());
        assertTrue(Looping.runUntil(() -> server.requests.contains("/tv_api/api/")));
        String mac = activity.lblMacAddress.getText().toString();
        // Six pairs of uppercase hex digits joined by colons, such as 0A:1B:2C:3D:4E:5F; the value
        // itself is the failure message.
        assertTrue(mac, mac.matches("([0-9A-F]{2}:){5}[0-9A-F]{2}"));
        assertEquals(mac, prefs().getString("wifiMac", null));
        assertEquals(mac, prefs().getString("ethernetMac", null));
    }

    @Test
    public void unpaidAccountWithoutStripeCustomerEndsAtAccountSettings() throws Exception {
        activity = Robolectric.buildActivity(FlexIptvStart.class).setup().get();
        // Waits until the device check has stored the client id the server's default data carries.
        assertTrue(Looping.runUntil(() -> prefs().getInt("clientId", 0) == 17));
        long deviceChecked = SystemClock.uptimeMillis();
        assertTrue(Looping.runUntil(() -> server.requests.contains("/tv_api/api/auth/subs")));
        // uptimeMillis is Robolectric's simulated clock, so this requires at least 4900 ms of
        // simulated time between storing the id and the subscription request.
        assertTrue(SystemClock.uptimeMillis() - deviceChecked >= 4900);
        assertSettingsPage(nextScreen(), "account");
        assertEquals("http://127.0.0.1/storage/movies/", prefs().getString("endpointStorageMovies", null));
        assertEquals(60, prefs().getInt("checkUpdate", 0));
        assertEquals(5, prefs().getInt("checkHeartbeat", 0));
        assertEquals(15, prefs().getInt("checkMessage", 0));
        assertEquals(30, prefs().getInt("checkSubscription", 0));
        assertEquals("pk_standin_key", prefs().getString("stripePublishKey", null));
        assertEquals(17, prefs().getInt("clientId", 0));
        // The default true means a missing key would fail here, so the app must have written
        // false.
        assertFalse(prefs().getBoolean("boxActive", true));
        // An unpaid account stops before the playlist request.
        assertFalse(server.requests.contains("/tv_api/api/auth/playlist"));
    }

    @Test
    public void unpaidAccountWithStripeCustomerEndsAtRenew() throws Exception {
        // The same unpaid flow, but a customer id on file sends it to the renew page instead of
        // account.
        server.stripeCustomerId = "cus_standin";
        assertSettingsPage(startUntilActivity(), "renew");
    }

    @Test
    public void emptySettingsListShowsTheErrorAndThePressMenuLabel() throws Exception {
        // An empty settings list stops the flow with the error text before the device check is
        // requested.
        server.data.add("settings", new JsonArray());
        activity = Robolectric.buildActivity(FlexIptvStart.class).setup().get();
        assertTrue(Looping.runUntil(() -> activity.lblPressMenu.getVisibility() == View.VISIBLE));
        assertTrue(activity.lblStatusInfo.getText().toString().startsWith("SOMETHING WENT WRONG"));
        assertFalse(server.requests.contains("/tv_api/api/auth/check"));
    }

    @Test
    public void networkErrorShowsTheErrorText() throws Exception {
        // With nothing listening the first request fails; the server restarts so tearDown has one
        // to stop.
        server.stop();
        activity = Robolectric.buildActivity(FlexIptvStart.class).setup().get();
        assertTrue(Looping.runUntil(() -> activity.lblStatusInfo.getText().toString().startsWith("SOMETHING WENT WRONG")));
        server.start();
    }

    @Test
    public void unknownDeviceIdShowsTheStatusSent() throws Exception {
        // With this id the app shows the device status verbatim and stores no client id.
        server.data.getAsJsonObject("device").addProperty("id", 404);
        server.data.getAsJsonObject("device").addProperty("status", "DEVICE BLOCKED");
        activity = Robolectric.buildActivity(FlexIptvStart.class).setup().get();
        assertTrue(Looping.runUntil(() -> activity.lblStatusInfo.getText().toString().equals("DEVICE BLOCKED")));
        assertEquals(0, prefs().getInt("clientId", 0));
    }

    @Test
    public void malformedSettingsOrDeviceAnswerShowsTheErrorText() throws Exception {
        JsonObject settings = server.data.getAsJsonArray("settings").get(0).getAsJsonObject();
        // Text where a number is expected: reading the settings fails, so the device check is
        // never requested.
        settings.addProperty("check_update", "hourly");
        activity = Robolectric.buildActivity(FlexIptvStart.class).setup().get();
        assertTrue(Looping.runUntil(() -> activity.lblStatusInfo.getText().toString().startsWith("SOMETHING WENT WRONG")));
        assertFalse(server.requests.contains("/tv_api/api/auth/check"));

        settings.addProperty("check_update", 60);
        // Settings valid again but a non-numeric device id: the flow reaches the device check and
        // fails there.
        server.data.getAsJsonObject("device").addProperty("id", "unknown");
        activity = Robolectric.buildActivity(FlexIptvStart.class).setup().get();
        assertTrue(Looping.runUntil(() -> server.requests.contains("/tv_api/api/auth/check")
                && activity.lblStatusInfo.getText().toString().startsWith("SOMETHING WENT WRONG")));
    }

    @Test
    public void inactiveOtpOpensTheOtpScreen() throws Exception {
        // With OTP inactive the app opens OtpScreen before any subscription request.
        server.data.getAsJsonObject("device").addProperty("client_otp_active", false);
        assertEquals(OtpScreen.class.getName(), startUntilActivity().getComponent().getClassName());
        assertFalse(server.requests.contains("/tv_api/api/auth/subs"));
    }

    @Test
    public void paidAccountWithActivePlaylistOpensHomeAndStartsTheServices() throws Exception {
        server.paid = true;
        AppPreferences preferences = new AppPreferences(app);
        // The stored playlist server matches the server's own address and is committed before
        // start, so the favourite row below must survive.
        preferences.setEndpointXstreamHttps(server.baseUrl());
        preferences.prefsEditor.commit();
        // Raw SQL seeds the table the same start is expected to keep or clear.
        exec("INSERT INTO favorite_channel (streamId) VALUES (?)", 7);

        assertEquals(NavHomeScreen.class.getName(), startUntilActivity().getComponent().getClassName());
        // The credentials from the server's playlist entry are stored on the way to home.
        assertEquals("demo", prefs().getString("xusername", null));
        assertEquals("demo123", prefs().getString("xpassword", null));
        assertEquals(server.baseUrl(), prefs().getString("endpointXstreamHttps", null));
        assertEquals(1, count("favorite_channel"));
        List<String> services = new ArrayList<>();
        Intent service;
        // Drains every started service; each must carry the action "YOUR_ACTION", and the list
        // below must match in this exact order.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            assertEquals("YOUR_ACTION", service.getAction());
            services.add(service.getComponent().getClassName());
        }
        assertEquals(Arrays.asList(HeartbeatService.class.getName(), SubscriptionService.class.getName(),
                MessagingService.class.getName(), UpdateService.class.getName()), services);
    }

    @Test
    public void playlistOnAnotherServerClearsTheLocalData() throws Exception {
        server.paid = true;
        AppPreferences preferences = new AppPreferences(app);
        // A different stored server makes the start flow treat the playlist as moved, so every
        // seeded row and the selected live category must be cleared.
        preferences.setEndpointXstreamHttps("http://old-playlist.example");
        preferences.setLiveSelectedCatId(12);
        preferences.prefsEditor.commit();
        exec("INSERT INTO favorite_channel (streamId) VALUES (?)", 7);
        exec("INSERT INTO favorite_movie (movieId, type) VALUES (?, ?)", 4, 2);
        exec("INSERT INTO demand_request (id) VALUES (?)", 3);
        SeriesWatched watched = new SeriesWatched();
        watched.setSeriesId(9);
        // Series progress goes through its DAO, the other rows through raw SQL.
        FlexIptvApp.getInstance().getDatabase().seriesWatchedDao().insertLastWatched(watched);

        assertEquals(NavHomeScreen.class.getName(), startUntilActivity().getComponent().getClassName());
        assertEquals(0, count("favorite_channel"));
        assertEquals(0, count("favorite_movie"));
        assertEquals(0, count("demand_request"));
        assertTrue(FlexIptvApp.getInstance().getDatabase().seriesWatchedDao().getLastWatched(9).isEmpty());
        // Default -1 means a removed key would fail; the app must have stored 0.
        assertEquals(0, prefs().getInt("liveSelectedCatId", -1));
    }

    @Test
    public void wrongPlaylistCredentialsOpenThePlaylistSettings() throws Exception {
        server.paid = true;
        // A wrong password on the playlist entry: the app still queries player_api.php and then
        // opens the playlist settings page.
        server.data.getAsJsonArray("playlists").get(0).getAsJsonObject().addProperty("xpass", "wrong");
        assertSettingsPage(startUntilActivity(), "playlist");
        assertTrue(server.requests.contains("/player_api.php"));
    }

    @Test
    public void startAsksForTheStoragePermissions() {
        activity = Robolectric.buildActivity(FlexIptvStart.class).setup().get();
        // The shadow records the request during setup, so no looping is needed.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    private void exec(String sql, Object... args) {
        // Goes through Room's open helper with bound arguments, bypassing the DAOs so any table
        // can be seeded.
        FlexIptvApp.getInstance().getDatabase().getOpenHelper().getWritableDatabase().execSQL(sql, args);
    }

    private int count(String table) {
        // COUNT(*) yields exactly one row, so moveToFirst lands on the count; the table name is
        // concatenated and comes only from the tests' fixed names.
        try (android.database.Cursor cursor = FlexIptvApp.getInstance().getDatabase().query(
                "SELECT COUNT(*) FROM " + table, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }
}
