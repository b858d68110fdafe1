/*
 * Once started with the "YOUR_ACTION" action, waits 30 seconds, sends a GET heartbeat for this
 * box's Wi-Fi MAC and then repeats every interval minutes. Control cycles from delayTimer to
 * requestHeartbeatStatus, which queues the request and calls requestHeartbeat, whose timer calls
 * requestHeartbeatStatus again. The outcome is written to AppPreferences as network status 1 on
 * any answer or 0 on failure.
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
import com.quadetra.utils.AppEndpoint;
import com.quadetra.utils.AppPreferences;

/**
 * Tells the backend every check_heartbeat minutes that this box is on, and stores whether it answered.
 */
public class HeartbeatService extends Service {

    public static final String TAG = HeartbeatService.class.getSimpleName();
    private long interval;
    private AppPreferences appPreferences;
    private static RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        appPreferences = new AppPreferences(getApplicationContext());
        // Read once here, so a changed heartbeat setting applies only after the service is
        // recreated.
        interval = appPreferences.getCheckHeartbeat();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A START_STICKY restart may pass a null intent, which this check skips; each start that
        // passes begins its own timer chain.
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
                requestHeartbeatStatus();
            }
        }.start();
    }

    public void requestHeartbeat() {
        // The interval is in minutes: 5 gives 60000 × 5 = 300000 ms. The one-second ticks do
        // nothing.
        new CountDownTimer(60000 * interval, 1000) {

            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                requestHeartbeatStatus();
            }
        }.start();
    }

    private void requestHeartbeatStatus() {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(TAG);
            mRequestQueue.stop();
        }
        mRequestQueue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(Request.Method.GET,
                AppEndpoint.serverApi + "api/auth/heartbeat?mac=" + appPreferences.getWifiMac(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        appPreferences.setNetworkStatus(1);
                        appPreferences.prefsEditor.apply();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                appPreferences.setNetworkStatus(0);
                appPreferences.prefsEditor.apply();
            }
        });
        // 20 s first timeout, up to 3 retries, multiplier 1.0: each retry doubles the timeout, so
        // tries wait 20, 40, 80 and 160 s.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 3, 1.0f));
        mRequestQueue.add(request);
        // The next timer starts as soon as the request is queued, not when it answers.
        requestHeartbeat();
    }
}
