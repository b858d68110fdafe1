/*
 * Hosts the five live fragments one after another against a StandInServer and prints the text each
 * shows. It asserts nothing. The preferences preset the demo credentials and category 1 ("News"),
 * which ChannelFragment and OnScreenChannelFragment read. The EPG fragment is given the first live
 * stream from the server data.
 */
package com.quadetra;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.ImageCardView;

import com.google.gson.Gson;
import com.quadetra.live.fragment.ChannelFragment;
import com.quadetra.live.fragment.LiveCategoryFragment;
import com.quadetra.live.fragment.LiveEpgFragment;
import com.quadetra.live.fragment.OnScreenCategoryFragment;
import com.quadetra.live.fragment.OnScreenChannelFragment;
import com.quadetra.live.model.LiveChanModel;
import com.quadetra.standin.StandInServer;
import com.quadetra.utils.AppEndpoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The live example (README): hosts each live fragment in a plain Activity under Theme.Leanback, against the
 * stand-in server's demo playlist, and prints the text it shows after 3 s.
 * Run by name: mvn -B test -Dtest=LiveStart
 */
@RunWith(RobolectricTestRunner.class)
public class LiveStart {

    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer().start();
        AppEndpoint.serverApi = server.apiUrl();
        RuntimeEnvironment.getApplication().getSharedPreferences("FlexIptvPreferences", Context.MODE_PRIVATE).edit()
                .putString("endpointXstreamHttps", server.baseUrl()).putString("xusername", "demo")
                .putString("xpassword", "demo123").putInt("liveSelectedCatId", 1).putString("liveSelectedCatName", "News")
                .commit();
        LiveEpgFragment epg = new LiveEpgFragment();
        epg.setChannels(new Gson().fromJson(server.data.getAsJsonArray("live_streams").get(0), LiveChanModel.class));
        for (Fragment fragment : new Fragment[]{new LiveCategoryFragment(), new ChannelFragment(), epg,
                new OnScreenCategoryFragment(), new OnScreenChannelFragment()}) {
            Activity activity = LiveFragmentsTest.host(fragment);
            // The condition is only elapsed real time, so each fragment gets about 3 s of wall
            // clock while Looping advances the looper in 100 ms steps. The return value is ignored
            // because the wait always times out by design.
            long end = System.currentTimeMillis() + 3000;
            Looping.runUntil(() -> System.currentTimeMillis() > end);
            StringBuilder shown = new StringBuilder();
            texts(activity.getWindow().getDecorView(), shown);
            System.out.println(fragment.getClass().getSimpleName() + ":" + shown);
        }
        server.stop();
    }

    private static void texts(View view, StringBuilder shown) {
        // Invisible and gone views are skipped along with their whole subtrees.
        if (view.getVisibility() != View.VISIBLE) return;
        // ImageCardView is tested first because it is itself a ViewGroup that holds text views;
        // printing its title here keeps that title from also appearing through the recursion.
        // TextViews with empty text fall through to nothing.
        if (view instanceof ImageCardView) {
            shown.append(" [").append(((ImageCardView) view).getTitleText()).append(']');
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            shown.append(" | ").append(((TextView) view).getText().toString().replace('\n', ' '));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), shown);
        }
    }
}
