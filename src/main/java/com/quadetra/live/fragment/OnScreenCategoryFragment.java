/*
 * Builds the on-screen live category menu. Once the view exists it requests the live category list
 * with the stored credentials, fills a VerticalGridView through CategoryLiveOnScreenAdapter, and
 * restores the saved menu position. Each outcome updates the stored account flag, which is set
 * true only when at least one category arrives. Empty lists, non-2xx replies and network failures
 * post a LiveCategoryLoadEvent carrying a message for other subscribers; a successful load posts
 * none.
 */
package com.quadetra.live.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.VerticalGridView;

import com.android.volley.RequestQueue;
import com.quadetra.R;
import com.quadetra.custom.EqualSpacingItemDecoration;
import com.quadetra.live.data.CategoryLiveOnScreenAdapter;
import com.quadetra.live.event.LiveCategoryLoadEvent;
import com.quadetra.live.model.LiveCatModel;
import com.quadetra.utils.ApiClient;
import com.quadetra.utils.ApiClientRequest;
import com.quadetra.utils.AppPreferences;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class OnScreenCategoryFragment extends Fragment {

    private static final String TAG = OnScreenCategoryFragment.class.getSimpleName();
    private  AppPreferences appPreferences;
    public Context mContext;
    public VerticalGridView verticalGridView;
    public RequestQueue mRequestQueue;
    private CategoryLiveOnScreenAdapter categoryLiveAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Preferences and context are set here, before onViewCreated starts the request that uses
        // both.
        appPreferences = new AppPreferences(getActivity().getApplicationContext());
        mContext = getActivity().getApplicationContext();
        return inflater.inflate(R.layout.on_screen_category_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try{
            verticalGridView = view.findViewById(R.id.categoryGridView);
            // Added once per created view; RecyclerView adds up the offsets of every decoration,
            // so adding it again to the same grid would stack the spacing.
            verticalGridView.addItemDecoration(new EqualSpacingItemDecoration(10, 1));
            // Loading starts as soon as the grid is found, because the callback sets the adapter
            // on it.
            loadLiveCategoryOnScreen();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Public, so it can be called again to reload; each successful reply replaces the adapter with
     * a new one built from that reply.
     */
    public void loadLiveCategoryOnScreen(){
        try {
                Retrofit retrofit = ApiClient.getClient(appPreferences.getEndpointXstreamHttps());
                final ApiClientRequest apiClientRequest = retrofit.create(ApiClientRequest.class);
                Call<List<LiveCatModel>> call = apiClientRequest.getLiveCat(appPreferences.getXusername()  ,appPreferences.getXpassword(),"get_live_categories" );
                call.enqueue(new Callback<List<LiveCatModel>>() {
                    @Override
                    public void onResponse(Call<List<LiveCatModel>> call, Response<List<LiveCatModel>> response) {

                        if (response.isSuccessful()){
                            // An empty list posts the "check playlist" event and sets the
                            // account flag to false.
                            if(response.body().size() > 0){
                                // The adapter receives the grid itself as well as the list.
                                categoryLiveAdapter = new CategoryLiveOnScreenAdapter(response.body(),mContext, verticalGridView);
                                verticalGridView.setAdapter(categoryLiveAdapter);
                                // The saved menu index drives both the highlight and the scroll.
                                // It is used unchanged, so it assumes the categories come back in
                                // the order it was saved against.
                                categoryLiveAdapter.setSelectedPosition(appPreferences.getLiveMenuPosition());
                                verticalGridView.scrollToPosition(appPreferences.getLiveMenuPosition());
                                // Rebinds the rows so the newly set selection is drawn.
                                categoryLiveAdapter.notifyDataSetChanged();
                                // The account is marked usable only because categories arrived.
                                appPreferences.setXstreamAccount(true);
                                // apply() queues an asynchronous write, then commit() writes
                                // synchronously on the calling thread and reports success; the
                                // flag reaches storage either way.
                                appPreferences.prefsEditor.apply();
                                appPreferences.prefsEditor.commit();
                            }else {
                                // Success posts no LiveCategoryLoadEvent; this branch, HTTP errors
                                // and network failures post one with their message.
                                EventBus.getDefault().post(new LiveCategoryLoadEvent("finish", true,0, "PLEASE CHECK YOUR PLAYLIST"));
                                appPreferences.setXstreamAccount(false);
                                appPreferences.prefsEditor.apply();
                                appPreferences.prefsEditor.commit();
                            }

                        }else {
                            // On a non-2xx reply the grid keeps no adapter.
                            EventBus.getDefault().post(new LiveCategoryLoadEvent("finish", true,0, "SOMETHING WENT WRONG  ON PROVIDER END\nPLEASE TRY  AGAIN LATER"));
                            appPreferences.setXstreamAccount(false);
                            appPreferences.prefsEditor.apply();
                            appPreferences.prefsEditor.commit();
                        }
                    }
                    @Override
                    public void onFailure(Call<List<LiveCatModel>> call, Throwable t) {
                        // A network failure gets the same message and flag as a non-2xx reply, so
                        // listeners cannot tell the two apart.
                        EventBus.getDefault().post(new LiveCategoryLoadEvent("finish", true,0, "SOMETHING WENT WRONG  ON PROVIDER END\nPLEASE TRY  AGAIN LATER"));
                        appPreferences.setXstreamAccount(false);
                        appPreferences.prefsEditor.apply();
                        appPreferences.prefsEditor.commit();
                    }
                });

        }catch (Exception e){
            // An exception before the call is queued only clears the flag. No event is posted, so
            // a listener waiting for LiveCategoryLoadEvent receives nothing.
            appPreferences.setXstreamAccount(false);
            appPreferences.prefsEditor.apply();
            appPreferences.prefsEditor.commit();

        }
    }

}
