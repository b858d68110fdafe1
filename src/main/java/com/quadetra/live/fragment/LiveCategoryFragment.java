/*
 * Loads the live TV categories for the stored playlist account and lists them in a vertical grid.
 * onViewCreated finds the grid, adds spacing and calls loadLiveCategory, which queries the app's
 * own server with the playlist server address and URL-encoded credentials. A list whose first
 * entry has a category id fills a CategoryLiveAdapter, restores the last chosen category and
 * records the account as valid. Other outcomes post a failed LiveCategoryLoadEvent. A body of ten
 * characters or fewer instead sends the user to the playlist settings screen after three seconds.
 */
package com.quadetra.live.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.VerticalGridView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.quadetra.R;
import com.quadetra.custom.EqualSpacingItemDecoration;
import com.quadetra.live.data.CategoryLiveAdapter;
import com.quadetra.live.event.LiveCategoryLoadEvent;
import com.quadetra.live.model.LiveCatModel;
import com.quadetra.settings.NavSettingsScreen;
import com.quadetra.utils.AppEndpoint;
import com.quadetra.utils.AppPreferences;

import java.net.URLEncoder;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LiveCategoryFragment extends Fragment {

    private static final String TAG = LiveCategoryFragment.class.getSimpleName();
    /**
     * Replaced on every load; onDestroy stops it.
     */
    public RequestQueue mRequestQueue;
    public Context mContext;
    /**
     * Created only when the server returns categories whose first entry has an id.
     */
    private CategoryLiveAdapter categoryLiveAdapter;
    public VerticalGridView verticalGridView;
    private AppPreferences appPreferences;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both values depend on getActivity(), so the fragment must be attached when its view is
        // created.
        appPreferences = new AppPreferences(getActivity().getApplicationContext());
        mContext = getActivity().getApplicationContext();
        return inflater.inflate(R.layout.live_category_fragment, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {

            verticalGridView = view.findViewById(R.id.categoryGridView);
            EqualSpacingItemDecoration decoration = new EqualSpacingItemDecoration(10, 1);
            verticalGridView.addItemDecoration(decoration);

            // Loading starts only after the grid is found, because the response handler sets its
            // adapter on verticalGridView.
            loadLiveCategory();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void loadLiveCategory() {
        try {
            // A previous queue is cancelled and stopped before a new one is made, so the fragment
            // runs one queue at a time.
            if (mRequestQueue != null) {
                mRequestQueue.cancelAll(TAG);
                mRequestQueue.stop();
            }
            mRequestQueue = Volley.newRequestQueue(mContext);

            StringBuilder sb = new StringBuilder();
            sb.append(AppEndpoint.serverApi);
            sb.append("api/live/cat?");
            // The server address is appended as stored, while user and password are URL-encoded as
            // UTF-8.
            sb.append("serverAddress=" + appPreferences.getEndpointXstreamHttps());
            sb.append("&user=" + URLEncoder.encode(appPreferences.getXusername(), "UTF-8"));
            sb.append("&pass=" + URLEncoder.encode(appPreferences.getXpassword(), "UTF-8"));
            // Logs only the endpoint path, without the query that holds the credentials.
            Log.i(TAG, AppEndpoint.serverApi + "api/live/cat");
            StringRequest request = new StringRequest(Request.Method.GET, sb.toString(), new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                  try {
                    if (response.length() > 10) {
                        List<LiveCatModel> liveCatModelArrayList = new GsonBuilder().create().fromJson(response, new TypeToken<List<LiveCatModel>>() {
                        }.getType());

                        // An empty list is reported as a server-side failure; a non-empty list
                        // whose first entry lacks a category id is reported as a playlist account
                        // problem.
                        if (liveCatModelArrayList.size() > 0) {
                            if (liveCatModelArrayList.get(0).getCategoryId() != null) {
                                categoryLiveAdapter = new CategoryLiveAdapter(liveCatModelArrayList, mContext, verticalGridView);
                                verticalGridView.setAdapter(categoryLiveAdapter);
                                // Selection and scroll both use the saved menu position, so the
                                // last chosen category is highlighted and in view.
                                categoryLiveAdapter.setSelectedPosition(appPreferences.getLastCategoryMenuPosition());
                                verticalGridView.scrollToPosition(appPreferences.getLastCategoryMenuPosition());
                                categoryLiveAdapter.notifyDataSetChanged();

                                EventBus.getDefault().post(new LiveCategoryLoadEvent(true, "done"));
                                // The account is marked valid; apply() queues an asynchronous
                                // write and commit() then writes synchronously.
                                appPreferences.setXstreamAccount(true);
                                appPreferences.prefsEditor.apply();
                                appPreferences.prefsEditor.commit();
                            } else {
                                EventBus.getDefault().post(new LiveCategoryLoadEvent(false, "SOMETHING WENT WRONG \nPLEASE CHECK YOUR PLAYLIST ACCOUNT"));
                                appPreferences.setXstreamAccount(false);
                                appPreferences.prefsEditor.apply();
                                appPreferences.prefsEditor.commit();
                            }
                        } else {
                            EventBus.getDefault().post(new LiveCategoryLoadEvent(false, "SOMETHING WENT WRONG  ON OUR END\nPLEASE TRY  AGAIN LATER"));
                        }
                    } else {
                        // A body of ten characters or fewer leads to playlist settings instead of
                        // an error message.
                        EventBus.getDefault().post(new LiveCategoryLoadEvent(false, "REDIRECT TO PLAYLIST SETTINGS ...."));
                        redirectToPlaylist();
                    }
                  } catch (JsonSyntaxException e) {
                      EventBus.getDefault().post(new LiveCategoryLoadEvent(false, "SOMETHING WENT WRONG  ON OUR END\nPLEASE TRY  AGAIN LATER"));
                  }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    EventBus.getDefault().post(new LiveCategoryLoadEvent(false, "SOMETHING WENT WRONG  ON OUR END\nPLEASE TRY  AGAIN LATER"));
                }
            });
            // Three retries after the first attempt; multiplier 1.0 makes Volley double the
            // timeout each retry, giving waits of 20, 40, 80 and 160 seconds.
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 3, 1.0f));
            mRequestQueue.add(request);
        } catch (Exception e) {
            EventBus.getDefault().post(new LiveCategoryLoadEvent(false, "SOMETHING WENT WRONG  ON OUR END\nPLEASE TRY  AGAIN LATER"));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mRequestQueue != null) {
            // Stops the queue's dispatcher threads when the fragment is destroyed.
            mRequestQueue.stop();
        }
    }

    private void redirectToPlaylist() {
        try {
            // The 3000 ms timer with 1000 ms ticks only delays the launch; onTick is empty.
            new CountDownTimer(3000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    try {
                        Intent intent = new Intent(mContext, NavSettingsScreen.class);
                        // NEW_TASK with CLEAR_TASK starts settings in a fresh task and clears the
                        // existing one, so Back does not return here.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        Bundle bundle = new Bundle();
                        // Passes "playlist" under the key "fragment" in the intent extras.
                        bundle.putString("fragment", "playlist");
                        intent.putExtras(bundle);
                        LiveCategoryFragment.this.startActivity(intent);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
