/*
 * Builds the on-screen channel menu for the live category saved in preferences.
 * loadChannelByCategory shows the spinner and posts a loading ChannelLoadedEvent, then requests
 * that category's streams with the stored credentials. The reply fills a VerticalGridView through
 * ChannelLiveOnScreenAdapter and restores the last channel position when the list matches the
 * saved category. Each outcome posts a finish ChannelLoadedEvent, with an empty message on
 * success, and sets the stored account flag. The teardown methods cancel Volley requests tagged
 * with this class's name.
 */
package com.quadetra.live.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.leanback.widget.VerticalGridView;

import com.android.volley.RequestQueue;
import com.quadetra.R;
import com.quadetra.custom.EqualSpacingItemDecoration;
import com.quadetra.live.data.ChannelLiveOnScreenAdapter;
import com.quadetra.live.event.ChannelLoadedEvent;
import com.quadetra.live.model.LiveChanModel;
import com.quadetra.utils.ApiClient;
import com.quadetra.utils.ApiClientRequest;
import com.quadetra.utils.AppPreferences;

import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class OnScreenChannelFragment extends Fragment {

    private static final String TAG =  OnScreenChannelFragment.class.getSimpleName();
    private Context mContext;
    private ChannelLiveOnScreenAdapter channelLiveOnScreenAdapter;
    private VerticalGridView verticalGridView;
    private RequestQueue mRequestQueue;
    private  AppPreferences appPreferences;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // requireNonNull throws NullPointerException right here if the fragment is not attached to
        // an activity.
        appPreferences = new AppPreferences(Objects.requireNonNull(getActivity()).getApplicationContext());
        // The adapter gets the activity's base context, while preferences use the application
        // context.
        mContext = getActivity().getBaseContext();
        return inflater.inflate(R.layout.on_screen_channel_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try{
            // Must be found before loadChannelByCategory runs, because that method shows the
            // spinner on its first line.
            progressBar = view.findViewById(R.id.progressBar6);
            verticalGridView = view.findViewById(R.id.channelMenuGrid);
            verticalGridView.addItemDecoration(new EqualSpacingItemDecoration(10, 1));
            // The category comes from the saved selection, not from an argument passed to the
            // fragment.
            loadChannelByCategory(appPreferences.getLiveSelectedCatId() );
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posts the loading event before the request, then each branch that ends the load posts a
     * finish event with its own message.
     */
    private  void loadChannelByCategory(final Integer categoryId){
        try {
            progressBar.setVisibility(View.VISIBLE);
            EventBus.getDefault().post(new ChannelLoadedEvent("loading", false,0, "LOADING CHANNELS ..."));
            Retrofit retrofit = ApiClient.getClient(appPreferences.getEndpointXstreamHttps() );
            final ApiClientRequest apiClientRequest = retrofit.create(ApiClientRequest.class);
            // The category id is sent as a string together with the action get_live_streams.
            Call<List<LiveChanModel>> call = apiClientRequest.getLiveByCat(appPreferences.getXusername(),appPreferences.getXpassword(),"get_live_streams", String.valueOf(categoryId));
            call.enqueue(new Callback<List<LiveChanModel>>() {
                @Override
                public void onResponse(Call<List<LiveChanModel>> call, Response<List<LiveChanModel>> response) {
                    if (response.isSuccessful()){

                        // As with categories, no channels yield the "check playlist" message.
                        if(response.body().size() > 0){
                            channelLiveOnScreenAdapter = new ChannelLiveOnScreenAdapter(response.body(), mContext, verticalGridView);
                            verticalGridView.setAdapter(channelLiveOnScreenAdapter);
                            // Restores the saved channel position only when the first channel's
                            // category matches the category saved in preferences. The comparison
                            // is done as strings against the preference read now, not against the
                            // categoryId argument. Example: with saved category 7 and last
                            // position 12, a first channel in category "7" selects row 12, and any
                            // other category selects row 0.
                            if(response.body().get(0).getCategoryId().equals( String.valueOf(appPreferences.getLiveSelectedCatId() )) ){
                                channelLiveOnScreenAdapter.setSelectedPosition(appPreferences.getLastLiveChannelPosition() );
                                verticalGridView.scrollToPosition(appPreferences.getLastLiveChannelPosition());
                            }else{
                                channelLiveOnScreenAdapter.setSelectedPosition(0);
                                verticalGridView.scrollToPosition(0);
                            }
                            // Rebinds the rows so the chosen selection is drawn.
                            channelLiveOnScreenAdapter.notifyDataSetChanged();
                            // Hides the spinner only when the adapter reports as many items as the
                            // reply held; otherwise it stays visible after a successful load.
                            if(channelLiveOnScreenAdapter.getItemCount() == response.body().size())
                                progressBar.setVisibility(View.INVISIBLE);
                            appPreferences.setXstreamAccount(true);
                            appPreferences.prefsEditor.apply();
                            appPreferences.prefsEditor.commit();
                            // The empty message is what marks success apart from the error
                            // messages posted below.
                            EventBus.getDefault().post(new ChannelLoadedEvent("finish", true,0,  ""));
                        }else {
                            EventBus.getDefault().post(new ChannelLoadedEvent("finish", true,0, "PLEASE CHECK YOUR PLAYLIST"));
                            appPreferences.setXstreamAccount(false);
                            appPreferences.prefsEditor.apply();
                            appPreferences.prefsEditor.commit();
                            progressBar.setVisibility(View.INVISIBLE);
                        }

                    }else {
                        EventBus.getDefault().post(new ChannelLoadedEvent("finish", true,0, "SOMETHING WENT WRONG  ON PROVIDER END\nPLEASE TRY  AGAIN LATER"));
                        appPreferences.setXstreamAccount(false);
                        appPreferences.prefsEditor.apply();
                        appPreferences.prefsEditor.commit();
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }
                @Override
                public void onFailure(Call<List<LiveChanModel>> call, Throwable t) {
                    progressBar.setVisibility(View.INVISIBLE);
                    EventBus.getDefault().post(new ChannelLoadedEvent("finish" ,true,0, "SOMETHING WENT WRONG  ON PROVIDER END\nPLEASE TRY  AGAIN LATER"));
                    appPreferences.setXstreamAccount(false);
                    appPreferences.prefsEditor.apply();
                    appPreferences.prefsEditor.commit();
                }
            });
        }catch (Exception e){
            // "OUR END" marks a failure while building or queueing the call, as opposed to the
            // provider messages posted from the callbacks.
            progressBar.setVisibility(View.INVISIBLE);
            EventBus.getDefault().post(new ChannelLoadedEvent("finish" ,true,0, "SOMETHING WENT WRONG  ON OUR END\nPLEASE TRY  AGAIN LATER"));
            appPreferences.setXstreamAccount(false);
            appPreferences.prefsEditor.apply();
            appPreferences.prefsEditor.commit();

        }
    }


    @Override
    public void onStop() {
        super.onStop();

        // cancelAll(TAG) cancels Volley requests tagged with this class's simple name, and the
        // null check skips it when no queue is held. Only Volley requests are covered.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(TAG);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Same cancellation again; cancelAll on a tag with nothing pending has no effect.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(TAG);
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Runs as the fragment leaves its activity; again it does nothing when no tagged requests
        // remain.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(TAG);
        }
    }

}
