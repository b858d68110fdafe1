/*
 * Once started with the "YOUR_ACTION" action, waits 30 seconds and then polls the backend every
 * interval minutes for a message addressed to this box's Wi-Fi MAC. delayTimer starts the first
 * requestMessageStatus; each call queues the GET and calls requestMessage, whose timer calls
 * requestMessageStatus again, so the cycle repeats while the process lives. A non-empty first
 * message is saved to AppPreferences and NotificationNewEvent is posted for subscribers to show
 * it.
 */
package com.quadetra.service;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadetra.notification.events.NotificationNewEvent;
import com.quadetra.service.model.MessageModel;
import com.quadetra.utils.AppEndpoint;
import com.quadetra.utils.AppPreferences;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Asks the backend every check_message minutes for a message to this box; one that comes is stored and announced.
 */
public class MessagingService extends Service {

    public static final String TAG = MessagingService.class.getSimpleName();
    private long interval;
    private AppPreferences appPreferences;
    /**
     * Static and replaced on every poll; the old queue is stopped first so queues do not pile up.
     */
    private static RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        appPreferences = new AppPreferences(getApplicationContext());
        // Minutes, read once at creation.
        interval = appPreferences.getCheckMessage();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as START_STICKY restarts may deliver, skips the timer; every start with
        // the action begins another chain.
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
                requestMessageStatus();
            }
        }.start();
    }

    public void requestMessage() {
        // An interval of 5 gives 60000 × 5 = 300000 ms; the per-second ticks are ignored.
        new CountDownTimer(60000 * interval, 1000) {

            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                requestMessageStatus();
            }
        }.start();
    }

    private void requestMessageStatus() {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(TAG);
            mRequestQueue.stop();
        }
        mRequestQueue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(Request.Method.GET,
                AppEndpoint.serverApi + "api/auth/message?mac=" + appPreferences.getWifiMac(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Type listType = new TypeToken<List<MessageModel>>() {
                            }.getType();
                            // An empty body makes Gson return null, and a body that is not a JSON
                            // array throws; both end in the catch below.
                            List<MessageModel> messages = new Gson().fromJson(response, listType);
                            // Only the first entry is used; an empty list or blank text leaves the
                            // stored message alone and posts nothing.
                            if (messages.size() > 0 && !TextUtils.isEmpty(messages.get(0).getMessage())) {
                                appPreferences.setNotificationMessage(messages.get(0).getMessage());
                                appPreferences.prefsEditor.apply();
                                EventBus.getDefault().post(new NotificationNewEvent());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // Failures are dropped; polling continues because requestMessage was already called
            // when the request was queued.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Under multiplier 1.0 each timeout doubles: up to four tries at 20, 40, 80 and 160
        // seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 3, 1.0f));
        mRequestQueue.add(request);
        requestMessage();
    }
}
