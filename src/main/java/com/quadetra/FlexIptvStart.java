/*
 * Runs the startup screen that works out a device id and then walks a chain of server requests to
 * decide where the user lands. After a short timer it reads the wifi MAC address or, above Android
 * 10 or when that read gives a zero address, builds a MAC-style id from a device fingerprint, and
 * saves the id in AppPreferences. It then fetches server settings, checks the device's account,
 * loads the subscription and playlist records, and finally logs into the playlist server. Each
 * step starts only from the previous step's success callback, replaces the shared static Volley
 * queue, and stores what it learns in the shared preferences object that later steps read. The
 * chain ends on the home screen with background services started, on a settings screen opened at a
 * named section, or with a status message on this screen.
 */
package com.quadetra;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fingerprintjs.android.fingerprint.Configuration;
import com.fingerprintjs.android.fingerprint.FingerprintResult;
import com.fingerprintjs.android.fingerprint.Fingerprinter;
import com.fingerprintjs.android.fingerprint.FingerprinterFactory;
import com.google.common.base.Splitter;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.quadetra.authorize.OtpScreen;
import com.quadetra.authorize.model.AuthDataModels;
import com.quadetra.home.NavHomeScreen;
import com.quadetra.service.HeartbeatService;
import com.quadetra.service.MessagingService;
import com.quadetra.service.SubscriptionService;
import com.quadetra.service.UpdateService;
import com.quadetra.service.model.ApiSubscription;
import com.quadetra.service.model.PlaylistModel;
import com.quadetra.settings.NavSettingsScreen;
import com.quadetra.settings.model.UserInfo;
import com.quadetra.utils.ApiAuthModel;
import com.quadetra.utils.AppEndpoint;
import com.quadetra.utils.AppPreferences;
import com.quadetra.utils.AppUtils;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the views, the preferences wrapper and the fingerprint source that the timer and network
 * callbacks below use; onCreate must set them before any of those callbacks run.
 */
public class FlexIptvStart extends Activity {

    /**
     * Used as the log tag and as the tag passed to cancelAll on the shared queue.
     */
    public static final String TAG = FlexIptvStart.class.getSimpleName();
    private AppPreferences appPreference;
    /**
     * Starts as an all-zero address and is replaced with the raw fingerprint string in SetFinger;
     * the id actually sent to the server is read back from preferences instead.
     */
    private String fingerprint="00:00:00:00:00:00";
    /**
     * Made visible only when the first server call returns no settings.
     */
    public TextView lblPressMenu;
    private ProgressBar progressBar;
    public TextView  lblErrorHome;
    private Fingerprinter fingerprinter;


    //user info
    private  UserInfo userInfo;


    public static final String RESUME_MOVIE= "resume";
    public  TextView lblVersion,lblMacAddress,lblStatusInfo;
    public Context mContext;
    /**
     * Static, so every instance of this activity shares it; each network step stops the previous
     * queue and stores a new one here, and onStop and onDestroy cancel through it.
     */
    public static RequestQueue mRequestQueue;

    /**
     * Set by startAllService; the update service intent is a local there and is not kept.
     */
    private Intent  playlistService,subscriptionService,messagingService,heartbeatService;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.activity_flex_iptv_start);
        appPreference = new AppPreferences(this);
        // Stores the same build constant that the version label shows, which after upper-casing
        // reads "VERSION:1032".
        appPreference.setBoxUpdate(1032);
        mContext = getApplicationContext();

        lblStatusInfo = findViewById(R.id.lblStatusInfo);
        lblStatusInfo.setVisibility(View.VISIBLE);
        progressBar     = findViewById(R.id.progressBar);
        lblVersion      = findViewById(R.id.lblVersion);
        lblVersion.setText(String.format("Version:%d",1032).toUpperCase());
        lblMacAddress   =  findViewById(R.id.lblMacAddress);
        lblPressMenu    =  findViewById(R.id.lblPressMenu);
        // A permit-all thread policy lets network or disk work run on the main thread without
        // StrictMode penalties; the version check holds on every release after Gingerbread.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }


        // Created once here; SetFinger reuses this instance for each fingerprint request.
        fingerprinter   = FingerprinterFactory.getInstance(getApplicationContext(), new Configuration(3));
        appPreference.setDeviceDpi(getResources().getDisplayMetrics().densityDpi);
        // Copies the playlist server saved on the previous run into the stored playlist before the
        // request chain overwrites the endpoint, so requestPlaylist can tell whether the server
        // has changed since then.
        appPreference.setStoredPlaylist(appPreference.getEndpointXstreamHttps());


        // commit blocks until the edits on the shared editor are written, so these values are
        // stored before the timers below fire.
        appPreference.prefsEditor.commit();
        appPreference.prefsEditor.apply();


        lblStatusInfo.setText("Please wait...");

        try {

            // A stored address starting with 00:00 means no usable id was saved earlier; both
            // branches take the same wifi steps, and only the first changes the wait message.
            if (appPreference.getWifiMac().startsWith("00:00")) {
                lblStatusInfo.setText("PLEASE WAIT....\n");
                WifiManager manager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);

                // With wifi on, the address is read after 5 seconds; with it off, wifi is switched
                // on and the read waits 10 seconds instead. In both cases checkMacAddress runs
                // later from a timer, not inline here.
                if (manager.isWifiEnabled()) {
                    getMacAddress();
                } else {
                    // wifi is turned off
                    manager.setWifiEnabled(true);
                    enableWifi();

                }

            } else {


                WifiManager manager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);

                if (manager.isWifiEnabled()) {
                    getMacAddress();
                } else {
                    // wifi is turned off
                    manager.setWifiEnabled(true);

                    enableWifi();
                }



            }
        } catch (Exception e) {
            // Any failure before a timer starts, such as a null WifiManager, ends on this message
            // and nothing is retried.
            lblStatusInfo.setText("SOMETHING WENT WRONG ON  OUR  END  \n PLEASE TRY  AGAIN  LATER ");

        }




    }

    /**
     * Waits 10 seconds, with one-second ticks that do nothing, then runs checkMacAddress.
     * CountDownTimer calls onFinish on the thread that started it, here the UI thread, so the view
     * updates in checkMacAddress happen there.
     */
    private void enableWifi() {
        try {
            new CountDownTimer(10000, 1000) {

                public void onTick(long millisUntilFinished) {

                }

                public void onFinish() {
                    checkMacAddress();
                }
            }.start();
        } catch (Exception ignored) {
        }
    }

    /**
     * Same as enableWifi but with a 5-second wait; used when wifi is already on.
     */
    private void getMacAddress(){
        try {
            new CountDownTimer(5000, 1000) {

                public void onTick(long millisUntilFinished) {

                }

                public void onFinish() {
                    checkMacAddress();
                }
            }.start();
        } catch (Exception ignored) {
        }
    }


    /**
     * Chooses how the device id is obtained. Above Android 10 the wifi MAC is never read and the
     * fingerprint path runs directly. Otherwise the address from AppUtils is saved as both the
     * wifi and the ethernet MAC and shown; a 00:00 prefix sends it to the fingerprint path, and
     * any other value continues to getApiAddress. Any exception, such as a null address reaching
     * startsWith, also falls back to the fingerprint with a checking message and the spinner
     * shown.
     */
    private void checkMacAddress(){


        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                Log.i("ApplicationService","SDK IS BIGGER THAN ANDROID 10");
                SetFinger();
            }else {
                String mlBoxMac = AppUtils.getWifiMacAddress();
                appPreference.setWifiMac(mlBoxMac);
                appPreference.setEthernetMac(mlBoxMac);
                appPreference.prefsEditor.commit();
                appPreference.prefsEditor.apply();
                lblMacAddress.setText(mlBoxMac);
                if (mlBoxMac.startsWith("00:00")){
                    progressBar.setVisibility(View.INVISIBLE);


                    SetFinger();

                }else{
                    getApiAddress();
                }

            }
        }catch (Exception e){
            lblStatusInfo.setText("CHECKING  DEVICE....");
            progressBar.setVisibility(View.VISIBLE);
            SetFinger();
        }

    }

    /**
     * Requests a fingerprint asynchronously; everything after that, including the next network
     * step, happens inside the callback.
     */
    public void  SetFinger(){
         fingerprinter.getFingerprint(new Function1<FingerprintResult, Unit>() {
            @Override
            public Unit invoke(FingerprintResult fingerprintResult) {


                fingerprint = fingerprintResult.getFingerprint();

                // Builds a MAC-style id from the first 12 fingerprint characters
                String str = fingerprint.toUpperCase().substring(0, 12);
                // Worked example: a fingerprint beginning "a1b2c3d4e5f6" becomes "A1B2C3D4E5F6",
                // splits into A1, B2, C3, D4, E5, F6, and joins to "A1:B2:C3:D4:E5:F6:" with a
                // trailing colon, which substring(0,17) later trims. A fingerprint shorter than 12
                // characters makes substring throw inside this callback.
                Iterable<String> pairs = Splitter.fixedLength(2).split(str);


                String macId ="";
                for (String s : pairs) {

                    macId += s +":";
                }

                // The generated id is written to preferences only while the stored wifi MAC is
                // still unset, and in that branch SaveFingerprint gets the id with its trailing
                // colon; when a real address was saved earlier it is kept, and only the trimmed id
                // is passed on.
                if (appPreference.getWifiMac().startsWith("00:00")){

                    appPreference.setWifiMac(macId.substring(0,17));
                    appPreference.setEthernetMac(macId.substring(0,17));
                    appPreference.prefsEditor.commit();
                    appPreference.prefsEditor.apply();
                    SaveFingerprint(macId);
                }else{
                    SaveFingerprint(macId.substring(0,17));
                }



                return null;
            }
        });
    }

    /**
     * runOnUiThread makes the label update and the next request start on the UI thread, whichever
     * thread delivers the fingerprint callback. The label shows the stored wifi MAC, which can
     * differ from uniqueId; the else branch stops the chain with a device error.
     */
    private void SaveFingerprint(final String uniqueId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lblMacAddress.setText(appPreference.getWifiMac());
                if (uniqueId != "00:00:00:00:00:00") {
                    getApiAddress();
                } else {
                    progressBar.setVisibility(View.INVISIBLE);
                    lblStatusInfo.setText("SOMETHING IS WRONG WITH YOUR DEVICE");
                }
            }
        });
    }

    /**
     * First server step: a GET to serverApi plus "api/" that expects a JSON array of ApiAuthModel,
     * of which only the first element is read. Its storage, update, heartbeat, message,
     * subscription and payment-key settings are saved before getAccountStatus is called, so later
     * screens can read them. An empty or null list marks network status 0, shows a server error
     * and reveals the menu hint; malformed JSON or a network error only shows the error and hides
     * the spinner.
     */
    private void getApiAddress(){

        try {

            lblStatusInfo.setText("");

            // Stops and drops the previous queue before creating a new one, so this step's request
            // runs on a fresh queue; the same pattern opens every network step below.
            if (mRequestQueue != null) {
                mRequestQueue.cancelAll(TAG);
                mRequestQueue.stop();
            }
            mRequestQueue = Volley.newRequestQueue(this);

            StringRequest sr = new StringRequest(Request.Method.GET, AppEndpoint.serverApi + "api/", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                  try {
                        // TypeToken keeps the List<ApiAuthModel> element type at runtime so Gson
                        // builds ApiAuthModel objects instead of generic maps.
                        Type userType = new TypeToken<List<ApiAuthModel>>() {}.getType();
                        List<ApiAuthModel> apiAuthData = new Gson().fromJson(response, userType);
                        if (apiAuthData != null && apiAuthData.size() > 0) {

                            appPreference.setEndpointStorageMovies(apiAuthData.get(0).getEndpointStorageMovie());
                            appPreference.setCheckUpdate(apiAuthData.get(0).getCheckUpdate());
                            appPreference.setCheckHeartbeat(apiAuthData.get(0).getCheckHeartbeat());
                            appPreference.setCheckMessage(apiAuthData.get(0).getCheckMessage());
                            appPreference.setCheckSubscription(apiAuthData.get(0).getCheckSubscription());
                            appPreference.setStripePublishKey(apiAuthData.get(0).getStripeKeys());
                            getAccountStatus();
                        } else {
                            appPreference.setNetworkStatus(0);
                            progressBar.setVisibility(View.INVISIBLE);
                            lblStatusInfo.setText("SOMETHING WENT WRONG ON  OUR  END  \n PLEASE TRY  AGAIN  LATER   ");
                            lblPressMenu.setVisibility(View.VISIBLE);
                        }

                    // Runs for both outcomes, saving either the new settings or the network status
                    // flag.
                    appPreference.prefsEditor.commit();
                    appPreference.prefsEditor.apply();
                  } catch (JsonSyntaxException e) {
                      lblStatusInfo.setText("SOMETHING WENT WRONG ON  OUR  END  \n PLEASE TRY  AGAIN  LATER ");
                      progressBar.setVisibility(View.INVISIBLE);
                  }
                    }


            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    lblStatusInfo.setText("SOMETHING WENT WRONG ON  OUR  END  \n PLEASE TRY  AGAIN  LATER  ");
                    progressBar.setVisibility(View.INVISIBLE);
                }
            });

                // Gives a 20-second first timeout and up to 3 retries; with a backoff multiplier
                // of 1.0 Volley doubles the timeout on each retry, so the attempts wait 20, 40, 80
                // and 160 seconds before the error listener runs.
                sr.setRetryPolicy(new DefaultRetryPolicy(20000,
                        3, 1.0f));
               mRequestQueue.add(sr);

        }catch (JsonSyntaxException e){
            lblStatusInfo.setText("SOMETHING WENT WRONG ON  OUR  END  \n PLEASE TRY  AGAIN  LATER ");
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    private void getAccountStatus()
    {

        try {

                lblStatusInfo.setText("");

                if (mRequestQueue != null) {
                    mRequestQueue.cancelAll(TAG);
                    mRequestQueue.stop();
                }
                mRequestQueue = Volley.newRequestQueue(this);

                // Sends the stored wifi MAC as the mac query value, for example serverApi plus
                // "api/auth/check?mac=A1:B2:C3:D4:E5:F6".
                StringRequest sr = new StringRequest(Request.Method.GET,AppEndpoint.serverApi + "api/auth/check?mac="+appPreference.getWifiMac(), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Type userType = new TypeToken<List<AuthDataModels>>() {
                            }.getType();
                            List<AuthDataModels> apiAuthData = new Gson().fromJson(response, userType);
                            if (apiAuthData != null && apiAuthData.size() > 0) {
                                // Only a first record with id 202 continues. It saves the client
                                // OTP, CRM id, user, password and OTP flag; with OTP active it
                                // waits 5 seconds and then requests the subscription, otherwise it
                                // opens OtpScreen as a fresh task that clears this screen. Any
                                // other id shows the server's status text here and the chain
                                // stops.
                                if (apiAuthData.get(0).getId() == 202) {

                                    appPreference.setClientOtp(apiAuthData.get(0).getClientOtp());
                                    appPreference.setClientId(apiAuthData.get(0).getClientCrm());
                                    appPreference.setClientUser(apiAuthData.get(0).getClientUser());
                                    appPreference.setClientPass(apiAuthData.get(0).getClientPass());
                                    appPreference.setClientOtpActivation(apiAuthData.get(0).getClientOtpActive());

                                    if (apiAuthData.get(0).getClientOtpActive()){
                                        new CountDownTimer(5000, 1000) {

                                            public void onTick(long millisUntilFinished) {

                                            }

                                            public void onFinish() {
                                               requestSubscriptionStatus();
                                            }
                                        }.start();
                                    }else {

                                        Intent tvActivity = new Intent(getBaseContext(), OtpScreen.class);
                                        tvActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(tvActivity);
                                    }



                                } else {


                                    progressBar.setVisibility(View.INVISIBLE);
                                    lblStatusInfo.setText(apiAuthData.get(0).getStatus());


                                }
                            } else {
                                // An empty or null list marks network status 0 and shows the
                                // generic error, leaving the user on this screen.
                                appPreference.setNetworkStatus(0);
                                progressBar.setVisibility(View.INVISIBLE);
                                lblStatusInfo.setText("SOMETHING WENT WRONG ON  OUR  END  \n PLEASE TRY  AGAIN  LATER   ");
                            }

                            appPreference.prefsEditor.commit();
                            appPreference.prefsEditor.apply();
                        } catch (JsonSyntaxException e) {
                            lblStatusInfo.setText("SOMETHING WENT WRONG ON  OUR  END  \n PLEASE TRY  AGAIN  LATER ");
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        lblStatusInfo.setText("SOMETHING WENT WRONG ON  OUR  END  \n PLEASE TRY  AGAIN  LATER  ");
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                });

                sr.setRetryPolicy(new DefaultRetryPolicy(20000,
                        3, 1.0f));
                mRequestQueue.add(sr);

        }catch (JsonSyntaxException e){
            lblStatusInfo.setText("SOMETHING WENT WRONG ON  OUR  END  \n PLEASE TRY  AGAIN  LATER ");
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds the query from the client id saved by getAccountStatus and the stored MAC; for client
     * 42 the URL is serverApi plus "api/auth/subs?&client=42&mac=A1:B2:C3:D4:E5:F6".
     */
    public  void requestSubscriptionStatus() {
        try {
            if (mRequestQueue != null) {
                mRequestQueue.cancelAll(TAG);
                mRequestQueue.stop();
            }

            mRequestQueue = Volley.newRequestQueue(this);
            StringBuilder reqParameters = new StringBuilder();
            reqParameters.append(AppEndpoint.serverApi);
            reqParameters.append("api/auth/subs?");
            reqParameters.append("&client=" + appPreference.getClientId());
            reqParameters.append("&mac=").append(appPreference.getWifiMac());

            StringRequest sr = new StringRequest(Request.Method.GET,reqParameters.toString(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try {
                        // An empty body, an empty list, or a first record whose id is 661974
                        // leaves this screen as it is with no message; the profile fields are
                        // stored only in the remaining case.
                        if (!response.isEmpty()) {

                            Type userType = new TypeToken<List<ApiSubscription>>() {
                            }.getType();
                            List<ApiSubscription> apiAuthData = new Gson().fromJson(response, userType);
                            if (apiAuthData.size() > 0) {
                                if (apiAuthData.get(0).getId() != 661974) {
                                    appPreference.setClientId(apiAuthData.get(0).getId());
                                    appPreference.setFirstName(apiAuthData.get(0).getNickName());
                                    appPreference.setLastName(apiAuthData.get(0).getNick_last());
                                    appPreference.setClientUser(apiAuthData.get(0).getUserName());
                                    appPreference.setClientPass(apiAuthData.get(0).getUserPass());
                                    appPreference.setClientOtp(apiAuthData.get(0).getOtpCode());
                                    appPreference.setClientOtpActivation(apiAuthData.get(0).getOtpActivated());
                                    appPreference.setBoxActive(apiAuthData.get(0).getActiveAccount());
                                    appPreference.setDemandActive(apiAuthData.get(0).getEnablePopcorn());
                                    appPreference.setStripeCustomerId(apiAuthData.get(0).getStripeCustomerId());
                                    appPreference.setStripeSubscriptionId(apiAuthData.get(0).getStripeSubscriptionId());
                                    appPreference.setEmailAddress(apiAuthData.get(0).getEmailAddress());
                                    appPreference.setSubscriptionStart(apiAuthData.get(0).getStartDate());
                                    appPreference.setSubscriptionStop(apiAuthData.get(0).getEndDate());
                                    appPreference.setSubscriptionName(apiAuthData.get(0).getSubscriptionName());
                                    appPreference.setDeviceIp(apiAuthData.get(0).getDevice_ip());
                                    appPreference.setClientDemo(apiAuthData.get(0).getDemo());
                                    // The profile is stored before the branches below so the
                                    // settings or home screens they open can read it.
                                    appPreference.prefsEditor.apply();
                                    appPreference.prefsEditor.commit();




                                    // Exactly one of the three checks below holds, since they
                                    // split on the active flag and on whether the customer id
                                    // equals "not available": inactive without an id opens the
                                    // account section, inactive with one opens renewal, and active
                                    // continues to requestPlaylist. Before either settings
                                    // redirect the demand flag is overwritten with the false
                                    // active flag. A null customer id throws here and is only
                                    // printed by the catch.
                                    if(!apiAuthData.get(0).getActiveAccount() && apiAuthData.get(0).getStripeCustomerId().equals("not available")){
                                        Log.i(TAG,"TRIAL SUBSCRIPTION  EXPIRED AND NO STRIPE  ACCOUNT");
                                        appPreference.setDemandActive(apiAuthData.get(0).getActiveAccount());
                                        appPreference.prefsEditor.apply();
                                        redirectToExpired();
                                    }

                                    if(!apiAuthData.get(0).getActiveAccount() && !apiAuthData.get(0).getStripeCustomerId().equals("not available"))
                                    {
                                        Log.i(TAG,"SUBSCRIPTION IS EXPIRED AND  STRIPE CLIENT ID  EXISTS ");
                                        appPreference.setDemandActive(apiAuthData.get(0).getActiveAccount());
                                        appPreference.prefsEditor.apply();
                                        redirectToRenew();
                                    }

                                    if (apiAuthData.get(0).getActiveAccount()) {
                                        requestPlaylist();
                                    }


                                }


                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });

            sr.setRetryPolicy(new DefaultRetryPolicy(20000,3, 1.0f));
            mRequestQueue.add(sr);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the playlist for the client id saved from the subscription, as serverApi plus
     * "api/auth/playlist?&userId=<id>". Every failure path, including an empty body, an empty
     * list, a first id not above 0, any exception while parsing, and a network error, blanks the
     * endpoint, wipes local user data and opens the playlist section of settings. Only a record
     * with a positive id goes on.
     */
    public  void requestPlaylist() {
        try {
            if (mRequestQueue != null) {
                mRequestQueue.cancelAll(TAG);
                mRequestQueue.stop();
            }

            mRequestQueue = Volley.newRequestQueue(this);

            String reqParameters = "&userId=" + appPreference.getClientId();

            StringRequest sr = new StringRequest(Request.Method.GET, AppEndpoint.serverApi +"api/auth/playlist?"+reqParameters, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {

                        if (response.isEmpty()) {
                            appPreference.setEndpointXstreamHttps("");
                           clearPreferences();
                            redirectToExpiredPlaylist();
                        } else {

                            Type userType = new TypeToken<List<PlaylistModel>>() {}.getType();
                            List<PlaylistModel> playlistModels = new Gson().fromJson(response, userType);
                            if (playlistModels.size() > 0) {
                                if (playlistModels.get(0).getId()>0) {
                                    appPreference.setXusername(playlistModels.get(0).getXuser());
                                    appPreference.setXpassword(playlistModels.get(0).getXpass());
                                    appPreference.setEndpointXstreamHttps(playlistModels.get(0).getXserver());
                                    appPreference.prefsEditor.apply();
                                    appPreference.prefsEditor.commit();


                                    // The stored playlist still holds the previous run's endpoint,
                                    // copied in onCreate, while the endpoint was just replaced; if
                                    // the two servers differ, local favorites and history are
                                    // wiped first. Both branches then check the credentials with
                                    // loadUserPlaylist.
                                    if (!appPreference.getStoredPlaylist().contentEquals(playlistModels.get(0).getXserver())){

                                        clearPreferences();
                                        loadUserPlaylist();

                                    }else{
                                        loadUserPlaylist();
                                    }


                                } else {
                                    lblStatusInfo.setText("PLAYLIST NOT  FOUND");
                                    appPreference.setEndpointXstreamHttps("");
                                    clearPreferences();

                                    redirectToExpiredPlaylist();
                              }

                            } else {
                                lblStatusInfo.setText("API SIZE 0");
                                appPreference.setEndpointXstreamHttps("");
                                clearPreferences();

                                redirectToExpiredPlaylist();
                            }
                        }
                    } catch (Exception e) {
                        lblStatusInfo.setText("NO VALID PLAYLIST FOUND");
                        appPreference.setEndpointXstreamHttps("");
                        clearPreferences();

                        redirectToExpiredPlaylist();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    lblStatusInfo.setText("VOLLEY ERROR");
                    appPreference.setEndpointXstreamHttps("");
                    clearPreferences();

                    redirectToExpiredPlaylist();
                }
            });

            sr.setRetryPolicy(new DefaultRetryPolicy(20000,3, 1.0f));
            mRequestQueue.add(sr);
        } catch (JsonSyntaxException e) {
            lblStatusInfo.setText("FATAL ERROR");
            appPreference.setEndpointXstreamHttps("");

            clearPreferences();
            redirectToExpiredPlaylist();
        }
    }

    /**
     * Logs into the playlist server with the saved credentials through player_api.php and routes
     * on its user_info object; the queue is built from the application context.
     */
    private void loadUserPlaylist() {
        try {


            if (mRequestQueue != null) {
                mRequestQueue.cancelAll(TAG);
                mRequestQueue.stop();
            }

            mRequestQueue = Volley.newRequestQueue(mContext);
            // Credentials are URL-encoded as UTF-8 so spaces or an ampersand cannot split the
            // query: a password "a b&c" is sent as "a+b%26c". The full URL reads
            // <endpoint>/player_api.php?&username=...&password=...
            String reqUrl = appPreference.getEndpointXstreamHttps() + "/player_api.php?";
            String reqUsername = "&username=" + URLEncoder.encode(appPreference.getXusername(), "UTF-8");
            String reqPassword = "&password=" + URLEncoder.encode(appPreference.getXpassword(), "UTF-8");


            StringRequest sr = new StringRequest(Request.Method.GET, reqUrl + reqUsername + reqPassword, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    // An empty body only logs and leaves this screen showing; no redirect happens.
                    if (!response.isEmpty()) {
                        JSONObject jsonObj = null;
                        try {
                            jsonObj = new JSONObject(response);
                        } catch (JSONException ignored) {
                            redirectToExpiredPlaylist();
                            return;
                        }
                        try {
                            // Home opens only when user_info.auth is 1 and status is exactly
                            // "Active", case included; anything else, a missing field, or a body
                            // that is not a JSON object opens the playlist section of settings.
                            // exp_date is read only so that a missing or non-numeric value throws
                            // and takes that same path.
                            int authentication = jsonObj.getJSONObject("user_info").getInt("auth");
                            String status = jsonObj.getJSONObject("user_info").getString("status");
                            jsonObj.getJSONObject("user_info").getInt("exp_date");
                            if (status.equals("Active") && authentication == 1) {
                                redirectToHome();
                                appPreference.setPlaylistActive(true);
                            } else {
                                redirectToExpiredPlaylist();
                                appPreference.setPlaylistActive(false);
                            }
                        } catch (JSONException e) {
                            redirectToExpiredPlaylist();
                        }


                    } else
                        Log.i("ApplicationService", "SERVER FATAL");

                }


            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.i("ApplicationService", "VOLLEY");
                    redirectToExpiredPlaylist();

                }
            });

            sr.setRetryPolicy(new DefaultRetryPolicy(20000,3, 1.0f));
            mRequestQueue.add(sr);

        } catch (Exception e) {
            // An UnsupportedEncodingException from URLEncoder, or any other setup failure, also
            // routes to the playlist section.
            redirectToExpiredPlaylist();
        }
    }

    /**
     * Each redirect opens its target as the only activity in a fresh task: NEW_TASK with
     * CLEAR_TASK removes this start screen from the back stack. NavSettingsScreen gets the section
     * to show in the "fragment" extra, here "playlist".
     */
    private void redirectToExpiredPlaylist() {
        try {
            Intent intent = new Intent(this, NavSettingsScreen.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Bundle bundle = new Bundle();
            bundle.putString("fragment", "playlist");
            intent.putExtras(bundle);
            startActivity(intent);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Empties the favorite channel, movie and show tables, watched series and demand requests in
     * the app database, and resets the last movie, live and series category ids to 0. Volley
     * delivers callbacks on the main thread, so these calls run there. Failures are printed and
     * swallowed so the caller's redirect still happens.
     */
    private void clearPreferences() {
        try {
            FlexIptvApp.getInstance().getDatabase().favoriteChannelDao().deleteAllChannel();
            FlexIptvApp.getInstance().getDatabase().favoriteMovieDao().deleteMoviesByType(1);
            FlexIptvApp.getInstance().getDatabase().seriesWatchedDao().deleteAllWatched();
            FlexIptvApp.getInstance().getDatabase().demandRequestDao().deleteAllDemand();
            FlexIptvApp.getInstance().getDatabase().favoriteMovieDao().deleteAllMovies();
            FlexIptvApp.getInstance().getDatabase().favoriteShowDao().deleteAllFavoriteShow();
            appPreference.setLastMovieCategoryId(0);
            appPreference.setLiveSelectedCatId(0);
            appPreference.setLastSeriesCategoryId(0);
            appPreference.prefsEditor.apply();
            appPreference.prefsEditor.commit();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Opens settings at its "account" section; reached for an inactive account whose customer id
     * is "not available".
     */
    private void redirectToExpired(){
        try {
            Intent intent = new Intent(this, NavSettingsScreen.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Bundle bundle = new Bundle();
            bundle.putString("fragment", "account");
            intent.putExtras(bundle);
            startActivity(intent);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Opens settings at its "card" section, with the same task-clearing flags.
     */
    private void redirectToUpdateCard(){
        try {
            Intent intent = new Intent(this, NavSettingsScreen.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Bundle bundle = new Bundle();
            bundle.putString("fragment", "card");
            intent.putExtras(bundle);
            startActivity(intent);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Opens settings at its "renew" section; reached for an inactive account that has a customer
     * id.
     */
    private void redirectToRenew(){
        try {
            Intent intent = new Intent(this, NavSettingsScreen.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Bundle bundle = new Bundle();
            bundle.putString("fragment", "renew");
            intent.putExtras(bundle);
            startActivity(intent);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Background services are started only on this path, after the home screen has been launched.
     */
    private void redirectToHome(){
        try {
            Intent intent = new Intent(this, NavHomeScreen.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
          startAllService();


        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Requests storage access with request code 1 for the first two requests and 300 for the last.
     * requestPermissions returns before the user answers, so the later checks still see the state
     * from before any dialog; the third request is made only when no rationale is to be shown.
     */
    public void enablePermission(){


        try {

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        1);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            }

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            300);
                }
            }
        }catch (Exception ignored){}
    }
    /**
     * Starts the heartbeat, subscription, messaging and update services, each with the action
     * string "YOUR_ACTION". If any startService call throws, the services after it are not started
     * and the error is ignored.
     */
    private void startAllService(){
        try {
            heartbeatService=new Intent(this, HeartbeatService.class);
            heartbeatService.setAction("YOUR_ACTION");
            startService(heartbeatService);

            subscriptionService =new Intent(this, SubscriptionService.class);
            subscriptionService.setAction("YOUR_ACTION");
            startService(subscriptionService);

            messagingService =new Intent(this, MessagingService.class);
            messagingService.setAction("YOUR_ACTION");
            startService(messagingService);

            Intent updateService = new Intent(this, UpdateService.class);
            updateService.setAction("YOUR_ACTION");
            startService(updateService);



        }catch (Exception ignored){}
    }

    /**
     * Storage permissions are requested each time the screen becomes visible, alongside the device
     * id timers that onCreate started.
     */
    @Override
    protected void onStart() {

        super.onStart();
        try {
            enablePermission();

        }catch (Exception ignored){}
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Cancels queued requests carrying TAG but keeps the queue running; onDestroy also stops it.
     * Because the queue is static, this acts on whichever instance last created it.
     */
    @Override
    protected void onStop() {
        super.onStop();

        try {
            if (mRequestQueue != null) {
                mRequestQueue.cancelAll(TAG);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(TAG);
            mRequestQueue.stop();
        }
    }


}
