/*
 * Runs a repeating background check that asks the server for a version list and records
 * reachability and the newest version in preferences. A start intent carrying the matching action
 * starts a 30-second timer; when it ends, requestUpdateStatus sends a GET through a new Volley
 * queue and then calls requestUpdate, whose timer of interval minutes calls requestUpdateStatus
 * again, so the cycle repeats. The response handler writes network status 1 or 0 and, when the
 * first listed version is newer, stores it and opens the update screen. Each start command also
 * posts a message to a background handler thread that calls stopSelf with that start id.
 */
package com.quadetra.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.quadetra.update.NavUpdateScreen;
import com.quadetra.update.UpdateModel;
import com.quadetra.utils.AppEndpoint;
import com.quadetra.utils.AppPreferences;

import java.lang.reflect.Type;
import java.util.List;

import static android.os.Process.THREAD_PRIORITY_BACKGROUND;

public class UpdateService extends Service {

    public static final String TAG = UpdateService.class.getSimpleName();
    /**
     * Minutes between checks, read once from preferences in onCreate, so later preference changes
     * do not reach running timers; a value of 5 gives a 300000 ms timer.
     */
    private long interval ;
    private AppPreferences appPreferences;

    private Context mContext;
    private ServiceHandler mServiceHandler;
    private Looper mServiceLooper;

    @Override
    public void onCreate() {
        // Start up the thread running the service.  Note that we create a
        // separate thread because the service normally runs in the process's
        // main thread, which we don't want to block.  We also make it
        // background priority so CPU-intensive work will not disrupt our UI.
        HandlerThread thread = new HandlerThread("ServiceStartArguments",
                THREAD_PRIORITY_BACKGROUND);
        thread.start();
        appPreferences = new AppPreferences(getApplicationContext());
        mContext = getApplicationContext();
        interval = appPreferences.getCheckUpdate();
        // Get the ThreadHandler to effectively run on the background thread.
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A sticky restart can deliver a null intent, which skips the timer but still queues the
        // stop message below.
        if(intent != null){
            if(intent.getAction() != null){
                if(intent.getAction().equals("YOUR_ACTION")){
                    delayTimer();
                }

            }
        }
        // The start id travels in arg1 so the handler can pass it to stopSelf.
        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = startId;
        mServiceHandler.sendMessage(msg);

        // If we get killed, after returning from here, restart
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // We don't provide binding, so return null
        return null;
    }

    @Override
    public void onDestroy() {
        mServiceLooper.quit();
    }

    // Handler that receives messages from the thread
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // stopSelf with a start id stops the service only when no newer start command has
            // arrived since that id.
            stopSelf(msg.arg1);
        }
    }

    public void delayTimer(){
        // Runs for 30000 ms with 1000 ms ticks; the ticks do nothing, only onFinish matters.
        new CountDownTimer(30000, 1000) {

            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                requestUpdateStatus();
            }
        }.start();
    }

    public void requestUpdate(){
        // The total is interval times 60000 ms, computed as a long because interval is a long.
        new CountDownTimer(60000 * interval, 1000) {

            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                requestUpdateStatus();
            }
        }.start();
    }

    private void requestUpdateStatus(){
        try {
            // The queue is static, so it is shared by every instance; the previous one is stopped
            // before a new one is made, leaving one queue in use.
            if (mRequestQueue != null) {
                mRequestQueue.cancelAll(TAG);
                mRequestQueue.stop();
            }
            mRequestQueue = Volley.newRequestQueue(this);
            StringRequest request = new StringRequest(Request.Method.GET, AppEndpoint.serverApi + "api/auth/update/",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                          try {
                            Type listType = new TypeToken<List<UpdateModel>>() {
                            }.getType();
                            List<UpdateModel> updateStatus = new Gson().fromJson(response, listType);
                            if (updateStatus != null && updateStatus.size() > 0){
                                appPreferences.setNetworkStatus(1);
                                // Only the first entry counts; versions above this one (1032) are
                                // stored and open the update screen, anything else stores 1032.
                                if(updateStatus.get(0).getVersionNumber() > 1032 ){
                                    appPreferences.setBoxUpdate(updateStatus.get(0).getVersionNumber());
                                    appPreferences.prefsEditor.apply();
                                    appPreferences.prefsEditor.commit();
                                    redirectToUpdate();
                                } else {
                                    appPreferences.setBoxUpdate(1032);
                                    appPreferences.prefsEditor.apply();
                                    appPreferences.prefsEditor.commit();
                                }

                            } else {
                                // An empty list or body still counts as reachable and leaves the
                                // stored version unchanged.
                                appPreferences.setNetworkStatus(1);
                            }
                          } catch (JsonSyntaxException e) {
                              e.printStackTrace();
                          }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Any Volley error, including a timeout after all retries, marks the network
                    // as unreachable.
                    appPreferences.setNetworkStatus(0);
                }
            });

            // Each attempt waits 20000 ms; with 3 retries and a backoff multiplier of 1.0 the
            // timeout stays 20000 ms, so up to four attempts are made.
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 3, 1.0f));

            mRequestQueue.add(request);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        // The next check is scheduled as soon as the request is queued, so the interval is timed
        // from sending, not from the reply, and success or failure does not stop the cycle.
        requestUpdate();
    }


    private static RequestQueue mRequestQueue;

    public void redirectToUpdate() {

        try {
            Intent updateIntent = new Intent(getApplicationContext(), NavUpdateScreen.class);
            // NEW_TASK is needed to start an activity from a service context, and CLEAR_TASK
            // together with it clears any existing task before the update screen opens.
            updateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(updateIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
