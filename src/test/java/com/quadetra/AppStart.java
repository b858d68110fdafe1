/*
 * Runs FlexIptvStart under Robolectric and reports, as they happen, changes to three of its labels
 * and each activity or service it starts. AppEndpoint.serverApi is pointed at the local server
 * before the activity is built, so the first request goes there; the poll then resets a quiet
 * timer on every printed change and ends the loop once that timer runs out.
 */
package com.quadetra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.quadetra.standin.StandInServer;
import com.quadetra.utils.AppEndpoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The start example (README): runs the app from FlexIptvStart against the stand-in server and prints
 * what the screen shows and every screen and service the app starts, until it rests.
 * Run by name: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * Starts empty, so the first poll always prints the screen.
     */
    private String shown = "";
    private long lastChange;

    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer().start();
        AppEndpoint.serverApi = server.apiUrl();
        System.out.println("stand-in server: " + server.apiUrl());
        Application app = RuntimeEnvironment.getApplication();
        FlexIptvStart screen = Robolectric.buildActivity(FlexIptvStart.class).setup().get();
        // Starts the quiet timer after setup, so time spent building the activity does not count.
        lastChange = System.currentTimeMillis();
        // Runs until nothing has changed for 3 s of real time (60 s at the most).
        Looping.runUntil(() -> {
            String now = screen.lblVersion.getText() + " | device " + screen.lblMacAddress.getText()
                    + " | status \"" + screen.lblStatusInfo.getText().toString().trim() + "\"";
            if (!now.equals(shown)) {
                shown = now;
                System.out.println("screen: " + now);
                lastChange = System.currentTimeMillis();
            }
            Intent started;
            // Each call removes the intent it returns, so draining the queue prints every start
            // exactly once.
            while ((started = shadowOf(app).getNextStartedActivity()) != null) {
                System.out.println("activity: " + describe(started));
                lastChange = System.currentTimeMillis();
            }
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                System.out.println("service: " + describe(started));
                lastChange = System.currentTimeMillis();
            }
            // True ends the loop; any line printed above moved lastChange and keeps it running.
            return System.currentTimeMillis() - lastChange > 3000;
        });
        server.stop();
    }

    private static String describe(Intent intent) {
        // Explicit intents show their class name; implicit ones show the action, with
        // String.valueOf printing a null action as "null".
        StringBuilder text = new StringBuilder(intent.getComponent() != null
                ? intent.getComponent().getClassName() : String.valueOf(intent.getAction()));
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                // String[] values go through Arrays.toString, since an array's own toString shows
                // only its type and hash.
                text.append(' ').append(key).append('=')
                        .append(value instanceof String[] ? Arrays.toString((String[]) value) : value);
            }
        }
        return text.toString();
    }
}
