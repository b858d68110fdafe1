/*
 * Shows the current channel's number, name, logo and a now/next programme guide, and keeps them in
 * step with channel changes posted on EventBus. The host must call setChannels before the view is
 * created, because onViewCreated reads that model to fill the header and start the first guide
 * request. onUserNavigate repeats the same header refresh for each later channel and calls
 * loadNewEpgInfo. loadNewEpgInfo records the requested stream id in guideStreamId and enqueues a
 * Retrofit call, whose callback decodes Base64 titles and descriptions into the labels or falls
 * back to placeholder text. Bus registration lasts from onViewCreated to onDestroyView.
 */
package com.quadetra.live.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.quadetra.R;
import com.quadetra.live.event.LiveChannelSelectedEvent;
import com.quadetra.live.model.LiveChanModel;
import com.quadetra.live.model.LiveEpgModels;
import com.quadetra.utils.ApiClient;
import com.quadetra.utils.ApiClientRequest;
import com.quadetra.utils.AppPreferences;
import com.quadetra.utils.AppUtils;

import java.io.UnsupportedEncodingException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class LiveEpgFragment extends Fragment {

    private static final String TAG = LiveEpgFragment.class.getSimpleName();
    /**
     * Set through setChannels and read only in onViewCreated; later channels arrive through events
     * and never replace it.
     */
    private LiveChanModel channelsModel;
    private RequestQueue mRequestQueue;
    private AppPreferences appPreferences;
    private Context mContext;

    /**
     * Assigned in onViewCreated and null until then; the guide callbacks write to them directly.
     */
    public TextView lblChannelName, lblEpgNow, lblEpgNext, lblInfoNext, lblInfoNow, lblChannelNumber, lblBottomNext, lblBottomNow;
    private ImageView channelImage;
    private ProgressBar progressRemaining, progressBar;
    /** The channel whose guide was asked for last; answers for any other are dropped. */
    private String guideStreamId;

    /**
     * Must run before the view is created, or the null model throws inside onViewCreated's try
     * block. The error is printed and the header, logo and first guide request are all skipped,
     * although the bus registration has already happened.
     */
    public void setChannels(LiveChanModel liveChannel) {
        this.channelsModel = liveChannel;
    }


    public LiveEpgFragment() {
        // Required empty public constructor

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Preferences and context are set here, before onViewCreated uses both for the logo load
        // and the first request.
        appPreferences = new AppPreferences(getActivity().getApplicationContext());
        mContext = getActivity().getApplicationContext();
        return inflater.inflate(R.layout.live_epg_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try{
            // Registered before anything else in the block, so channel events still reach
            // onUserNavigate if a later step throws. EventBus throws if the same subscriber
            // registers twice without an unregister in between.
            EventBus.getDefault().register(this);
            lblInfoNext = view.findViewById(R.id.lblInfoNext);
            lblInfoNow = view.findViewById(R.id.lblInfoNow);
            lblInfoNow.setText("no information");
            lblInfoNext.setText("no information");
            lblChannelNumber = view.findViewById(R.id.lblChNumbers);
            // The stream id is shown as the channel number; concatenating with an empty string
            // turns it into text whatever its numeric type.
            lblChannelNumber.setText(channelsModel.getStreamId()+"");
            lblChannelName = view.findViewById(R.id.channelNames);
            lblChannelName.setText(channelsModel.getName().toUpperCase());
            channelImage = view.findViewById(R.id.channelLogo);


            lblBottomNow = view.findViewById(R.id.lblBottomNow);
            lblEpgNow = view.findViewById(R.id.lblEpgNow);
            lblBottomNext = view.findViewById(R.id.lblBottomNext);
            lblEpgNext = view.findViewById(R.id.lblEpgNext);
            progressRemaining = view.findViewById(R.id.progressBar9);

            RequestOptions requestOptions = new RequestOptions();
            // RoundedCorners takes its radius in pixels; if the load fails, Glide shows
            // no_channel_logo instead.
            requestOptions = requestOptions.transforms(new RoundedCorners(16));
            // Glide.with on the application context follows the application lifecycle, so this
            // load is not paused or cleared along with the fragment.
            Glide.with(mContext).load(channelsModel.getStreamIcon()).
                    error(R.drawable.no_channel_logo)
                    .apply(requestOptions)
                    .into(channelImage);
            // The time labels stay hidden until a reply with listings makes them visible. The
            // placeholder paths set text but never change visibility, so after a failed first
            // request they remain hidden.
            lblEpgNow.setVisibility(View.INVISIBLE);
            lblEpgNext.setVisibility(View.INVISIBLE);
            // The guide is keyed by the stream id as a string, the same form the stale-reply check
            // compares.
            loadNewEpgInfo(String.valueOf(channelsModel.getStreamId()));
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Called by EventBus on channel change. The number, name, logo and guide are refreshed here.
     */
    @Subscribe
    public void onUserNavigate(LiveChannelSelectedEvent liveChannelSelectedEvent) {
        try{
            lblChannelNumber.setText(liveChannelSelectedEvent.liveChannelModel.getStreamId()+"");
            lblChannelName.setText(liveChannelSelectedEvent.liveChannelModel.getName().toUpperCase());
            Glide.with(mContext).load(liveChannelSelectedEvent.liveChannelModel.getStreamIcon())
                    .error(R.drawable.no_channel_logo)
                    .apply(new RequestOptions().transforms(new RoundedCorners(16)))
                    .into(channelImage);
            // Each call takes over the labels from the previous request through guideStreamId.
            loadNewEpgInfo(String.valueOf(liveChannelSelectedEvent.liveChannelModel.getStreamId()));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Enqueues one short-guide request for streamId and fills the labels from its reply. Each path
     * ends either with listings shown or with the placeholder state: no-information text,
     * 00:00-00:00, and the progress bar visible at 100. The placeholder is used for an empty list,
     * a non-2xx reply, a network failure, or an exception while the call is being built.
     */
    private void loadNewEpgInfo(String streamId){
        try {
            // Written before the call is built, so a reply still pending for an earlier channel is
            // discarded even if building throws.
            guideStreamId = streamId;
            Retrofit retrofit = ApiClient.getClient(appPreferences.getEndpointXstreamHttps() );
            final ApiClientRequest apiClientRequest = retrofit.create(ApiClientRequest.class);
            // Sends the stored username and password, the action get_short_epg and the stream id,
            // plus a fixed last argument.
            Call<LiveEpgModels> call = apiClientRequest.getLiveStreamsEpg(appPreferences.getXusername(),
                    appPreferences.getXpassword(),"get_short_epg", streamId , "4");
            // On Android, Retrofit delivers onResponse and onFailure on the main thread, so the
            // callbacks can write to views and read guideStreamId directly.
            call.enqueue(new Callback<LiveEpgModels>() {
                @Override
                public void onResponse(Call<LiveEpgModels> call, Response<LiveEpgModels> response) {
                    // Drops replies for a channel the user has already left. For example, requests
                    // for "12" and then "15" are sent; if the "12" reply lands last, guideStreamId
                    // is "15", the check fails, and the labels keep the "15" guide.
                    if (!streamId.equals(guideStreamId)) return;
                    if (response.isSuccessful()){
                        // The first listing fills the "now" slots and the second fills the "next"
                        // slots; any further listings are ignored.
                        if (response.body().getEpgListings().isEmpty()){
                            lblBottomNow.setText(R.string.NoInformation);
                            lblBottomNext.setText(R.string.NoInformation);
                            lblEpgNow.setText("00:00-00:00");
                            lblEpgNext.setText("00:00-00:00");
                            progressRemaining.setVisibility(View.VISIBLE);
                            progressRemaining.setProgress(100);
                            lblInfoNow.setText("no information");
                            lblInfoNext.setText("no information");

                        }else {
                            // Each field has its own try block, so one bad entry does not blank
                            // the others. With only one listing, every get(1) throws, is caught,
                            // and the "next" labels keep the placeholders set below.
                                try{
                                    // Titles and descriptions arrive Base64-encoded and go through
                                    // decodeBase64 before they are displayed.
                                    lblBottomNow.setText(decodeBase64(response.body().getEpgListings().get(0).getTitle()));
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                // A marquee scrolls only while the TextView is selected, so
                                // setSelected(true) is what starts long titles moving on a single
                                // line.
                                lblBottomNow.setSingleLine();
                                lblBottomNow.setSelected(true);
                                lblBottomNow.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                                // The progress bar is hidden whenever listings exist, and shown
                                // full only on the placeholder paths.
                                progressRemaining.setVisibility(View.INVISIBLE);
                                try{
                                    // Start and end are converted from the server time zone stored
                                    // in preferences and joined with a hyphen. If either
                                    // conversion throws, the label keeps its earlier text.
                                    lblEpgNow.setText(AppUtils.convertToCurrentTimeZone(response.body().getEpgListings().get(0).getStart() ,appPreferences.getServerTimeZone())+
                                            "-"+AppUtils.convertToCurrentTimeZone(response.body().getEpgListings().get(0).getEnd() ,appPreferences.getServerTimeZone()));
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                lblEpgNow.setVisibility(View.VISIBLE);
                                try{
                                    lblInfoNow.setText( decodeBase64(response.body().getEpgListings().get(0).getDescription()));
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                                // The "next" slots are reset first because otherwise a one-listing
                                // reply would leave the previous channel's next programme in place
                                // after the get(1) calls fail.
                                lblBottomNext.setText(R.string.NoInformation);
                                lblInfoNext.setText("no information");
                                lblEpgNext.setText("00:00-00:00");
                                lblBottomNext.setSingleLine();
                                lblBottomNext.setSelected(true);
                                lblBottomNext.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                                try{
                                    lblInfoNext.setText(decodeBase64(response.body().getEpgListings().get(1).getDescription()));
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                try{
                                    lblBottomNext.setText(decodeBase64(response.body().getEpgListings().get(1).getTitle()));
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                try{
                                    lblEpgNext.setText(AppUtils.convertToCurrentTimeZone(response.body().getEpgListings().get(1).getStart() ,appPreferences.getServerTimeZone())+
                                            "-"+AppUtils.convertToCurrentTimeZone(response.body().getEpgListings().get(1).getEnd(),appPreferences.getServerTimeZone()));
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                // Made visible even when its text is still the 00:00-00:00
                                // placeholder.
                                lblEpgNext.setVisibility(View.VISIBLE);


                        }
                    }else {

                        // A non-2xx reply gets the same placeholder as an empty listing.
                        lblBottomNow.setText(R.string.NoInformation);
                        lblBottomNext.setText(R.string.NoInformation);
                        lblEpgNow.setText("00:00-00:00");
                        lblEpgNext.setText("00:00-00:00");
                        progressRemaining.setVisibility(View.VISIBLE);
                        progressRemaining.setProgress(100);
                        lblInfoNow.setText("no information");
                        lblInfoNext.setText("no information");
                    }
                }

                @Override
                public void onFailure(Call<LiveEpgModels> call, Throwable t) {
                    // Same stale check as in onResponse, so a failure for an abandoned channel
                    // cannot blank the current guide.
                    if (!streamId.equals(guideStreamId)) return;

                    lblBottomNow.setText(R.string.NoInformation);
                    lblBottomNext.setText(R.string.NoInformation);
                    lblEpgNow.setText("00:00-00:00");
                    lblEpgNext.setText("00:00-00:00");
                    progressRemaining.setVisibility(View.VISIBLE);
                    progressRemaining.setProgress(100);
                    lblInfoNow.setText("no information");
                    lblInfoNext.setText("no information");
                }
            });
        }catch (Exception e){
            // Reached if building or enqueueing the call throws. No callback is registered then,
            // so this is the only update this request makes.
            lblBottomNow.setText(R.string.NoInformation);
            lblBottomNext.setText(R.string.NoInformation);
            lblEpgNow.setText("00:00-00:00");
            lblEpgNext.setText("00:00-00:00");
            progressRemaining.setVisibility(View.VISIBLE);
            progressRemaining.setProgress(100);
            lblInfoNow.setText("no information");
            lblInfoNext.setText("no information");
        }
    }


    /**
     * Decodes with Android's Base64 DEFAULT flags and builds the string in the platform charset,
     * which is UTF-8 on Android. A null value throws NullPointerException and malformed input
     * throws IllegalArgumentException; neither is caught here, so both reach the per-field try
     * blocks in onResponse. Example: "SGk=" gives "Hi".
     */
    private String decodeBase64(String value){
        // Starts empty so there is always something to return. Only the checked
        // UnsupportedEncodingException would leave it empty, and Java always supports UTF-8.
        byte[] valueDecoded = new byte[0];
        try {
            valueDecoded = Base64.decode(value.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
        }
        return new String(valueDecoded);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onViewCreated; after this point no channel events reach
        // the destroyed labels.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStop() {
        // Only calls the superclass; listener cleanup happens in onDestroyView.
        super.onStop();

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

}
