/*
 * Once started with the "YOUR_ACTION" action, waits 30 seconds and then asks the backend every
 * interval minutes for the account status of this client id and Wi-Fi MAC. delayTimer fires the
 * first requestSubscriptionStatus; that method queues the GET and starts requestSubscription,
 * whose timer calls it again. From the first returned subscription it stores whether the box is
 * active and whether popcorn is enabled.
 */
package com.quadetra.service;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadetra.service.model.ApiSubscription;
import com.quadetra.utils.AppEndpoint;
import com.quadetra.utils.AppPreferences;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Asks the backend every check_subscription minutes whether the account is paid, and stores it.
 */
public class SubscriptionService extends Service {

    public static final String TAG = SubscriptionService.class.getSimpleName();
    private long interval;
    private AppPreferences appPreferences;
    /**
     * Static, stopped and replaced on every poll.
     */
    private static RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        appPreferences = new AppPreferences(getApplicationContext());
        // Minutes, read once, so later preference changes need a new service instance.
        interval = appPreferences.getCheckSubscription();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Null intents from START_STICKY restarts are skipped; each matching start adds its own
        // timer chain.
        if (intent != null && "YOUR_ACTION".equals(intent.getAction())) {
            delayTimer();
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void delayTimer() {
        new CountDownTimer(30000, 1000) {

            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                requestSubscriptionStatus();
            }
        }.start();
    }

    public void requestSubscription() {
        // An interval of 10 gives 600000 ms; the per-second ticks are unused.
        new CountDownTimer(60000 * interval, 1000) {

            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                requestSubscriptionStatus();
            }
        }.start();
    }

    private void requestSubscriptionStatus() {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(TAG);
            mRequestQueue.stop();
        }
        mRequestQueue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(Request.Method.GET, AppEndpoint.serverApi + "api/auth/subs?"
                + "&client=" + appPreferences.getClientId() + "&mac=" + appPreferences.getWifiMac(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Type listType = new TypeToken<List<ApiSubscription>>() {
                            }.getType();
                            // Gson returns null for an empty body and throws on a non-array one;
                            // the catch prints both.
                            List<ApiSubscription> subscriptions = new Gson().fromJson(response, listType);
                            // An empty list or a first entry with id 661974 leaves the stored
                            // flags as they were.
                            if (subscriptions.size() > 0 && subscriptions.get(0).getId() != 661974) {
                                appPreferences.setBoxActive(subscriptions.get(0).getActiveAccount());
                                appPreferences.setDemandActive(subscriptions.get(0).getEnablePopcorn());
                                appPreferences.prefsEditor.apply();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // Network failures keep the last stored flags; the next poll was already scheduled
            // when the request was queued.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Up to 3 retries with the timeout doubling each time: 20, 40, 80 and 160 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 3, 1.0f));
        mRequestQueue.add(request);
        requestSubscription();
    }
}
