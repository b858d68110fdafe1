/*
 * Starts each background service under Robolectric against a fresh StandInServer and checks the
 * values it writes to the FlexIptvPreferences file, the activities it starts and the events it
 * posts. setUp stores the check flags, a MAC and a client id through AppPreferences and commits
 * them before any service runs. After start(), the main looper's clock is advanced with idleFor
 * past the first wait, and Looping.runUntil waits for effects that come back through Volley's
 * network threads. Advancing another 60 s makes a service ask again.
 */
package com.quadetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.quadetra.notification.NotificationDialog;
import com.quadetra.notification.events.NotificationNewEvent;
import com.quadetra.service.HeartbeatService;
import com.quadetra.service.MessagingService;
import com.quadetra.service.SubscriptionService;
import com.quadetra.service.UpdateService;
import com.quadetra.standin.StandInServer;
import com.quadetra.update.NavUpdateScreen;
import com.quadetra.utils.AppEndpoint;
import com.quadetra.utils.AppPreferences;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    private StandInServer server;
    private Application app;
    private AppPreferences preferences;
    /**
     * Synchronized because the event may be posted from a thread other than the test's while the
     * test reads the list.
     */
    private final List<NotificationNewEvent> notifications = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        server = new StandInServer().start();
        AppEndpoint.serverApi = server.apiUrl();
        app = RuntimeEnvironment.getApplication();
        preferences = new AppPreferences(app);
        preferences.setCheckUpdate(1);
        preferences.setCheckHeartbeat(1);
        preferences.setCheckSubscription(1);
        preferences.setCheckMessage(1);
        preferences.setWifiMac("0A:1B:2C:3D:4E:5F");
        preferences.setClientId(17);
        // commit() makes the stored values readable before any service starts.
        preferences.prefsEditor.commit();
    }

    @After
    public void tearDown() {
        server.stop();
        // The default EventBus outlives each test, so the subscription the messaging test makes is
        // removed here.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onNotification(NotificationNewEvent event) {
        notifications.add(event);
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("FlexIptvPreferences", Context.MODE_PRIVATE);
    }

    private static void start(Class<? extends Service> service) {
        // Creates the service and delivers one start command with flags 0 and start id 1; nothing
        // here stops or destroys it.
        Robolectric.buildService(service, new Intent().setAction("YOUR_ACTION")).create().startCommand(0, 1);
    }

    /** Runs the clock past the first 30 s wait, then until done. */
    private static boolean afterFirstWait(BooleanSupplier done) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        return Looping.runUntil(done);
    }

    private int asked(String path) {
        // Copies the synchronized list first, since the server's thread may add paths while
        // frequency iterates; only exact path matches count.
        return Collections.frequency(new ArrayList<>(server.requests), path);
    }

    @Test
    public void updateServiceOpensTheUpdateScreenForANewerVersionAndAsksAgainEachInterval() throws Exception {
        server.data.addProperty("latest_version", 1040);
        start(UpdateService.class);
        // 29 s of looper time is one short of the first wait, so no update request has been made
        // yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals(0, asked("/tv_api/api/auth/update/"));
        // afterFirstWait adds 30 s more; 1040 is newer than this app, so the service stores it and
        // starts NavUpdateScreen.
        assertTrue(afterFirstWait(() -> prefs().getInt("boxUpdate", 0) == 1040));
        Intent update = shadowOf(app).getNextStartedActivity();
        assertEquals(NavUpdateScreen.class.getName(), update.getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // The second answer opens the update screen again (waiting for it, not only for the ask,
        // keeps its delivery inside this test).
        assertTrue(Looping.runUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        // One request for each of the two passes.
        assertEquals(2, asked("/tv_api/api/auth/update/"));
    }

    @Test
    public void updateServiceStoresThisVersionWhenTheServerHasNoNewerOne() throws Exception {
        server.data.addProperty("latest_version", 1030);
        start(UpdateService.class);
        // 1030 is older, so the service stores 1032, this app's own version, and starts nothing.
        assertTrue(afterFirstWait(() -> prefs().getInt("boxUpdate", 0) == 1032));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The live Volley network threads, four for each queue not stopped. */
    static long dispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void updateServiceReadsAMalformedAnswerAndStopsTheQueueOfThePassBefore() throws Exception {
        long before = dispatchers();
        AppEndpoint.serverApi = server.baseUrl() + "/player_api.php?"; // a JSON object, not a list
        start(UpdateService.class);
        assertTrue(afterFirstWait(() -> asked("/player_api.php") == 1));
        // Real time, so the malformed answer, read on a network thread, is handled before the
        // clock moves on.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60)); // reads it, then asks again
        assertTrue(Looping.runUntil(() -> asked("/player_api.php") == 2));
        // One queue's four dispatchers at most: the second pass's queue replaces the first's
        // instead of adding to it.
        assertTrue(Looping.runUntil(() -> dispatchers() - before <= 4));
    }

    @Test
    public void heartbeatStoresWhetherTheBackendAnswered() throws Exception {
        start(HeartbeatService.class);
        assertTrue(afterFirstWait(() -> prefs().getInt("networkStatus", -1) == 1));
        assertEquals(1, asked("/tv_api/api/auth/heartbeat"));
        // With the server stopped, the next heartbeat cannot connect and the service stores 0.
        server.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(Looping.runUntil(() -> prefs().getInt("networkStatus", -1) == 0));
        // start() binds a new HttpServer on a new port, so tearDown's stop has a running server.
        server.start();
    }

    @Test
    public void subscriptionServiceStoresBoxActiveAndThePopcornFlag() throws Exception {
        // paid makes active_account and enable_popcorn true in the subs answer, which this test
        // expects stored as boxActive and demandActive.
        server.paid = true;
        start(SubscriptionService.class);
        assertTrue(afterFirstWait(() -> prefs().getBoolean("boxActive", false)));
        assertTrue(prefs().getBoolean("demandActive", false));
    }

    @Test
    public void messagingServiceStoresTheMessageThatTheDialogShows() throws Exception {
        // Registered before the service starts, so the first notification event is not missed.
        EventBus.getDefault().register(this);
        start(MessagingService.class);
        assertTrue(afterFirstWait(() -> !notifications.isEmpty()));
        String message = "Maintenance tonight from 02:00 to 03:00.";
        assertEquals(message, prefs().getString("notificationMessage", null));

        // A plain Activity hosts the dialog, which reads the stored message itself.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NotificationDialog dialog = new NotificationDialog();
        dialog.show(host.getFragmentManager(), "NotificationDialog");
        host.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(message, ((TextView) dialog.getView().findViewById(R.id.lblNotificationMessage)).getText().toString());
        dialog.getView().findViewById(R.id.btnNotificationClose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(host.getFragmentManager().findFragmentByTag("NotificationDialog"));
    }
}
