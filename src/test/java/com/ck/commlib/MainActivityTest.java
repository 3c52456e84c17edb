/*
 * Drives MainActivity the way the game does. Launch.newProcess resets stored ids and config, and
 * Launch.toMain runs the splash with all permissions granted. Results reach the game as JSON
 * strings, which the tests read back from the UnityPlayer log through unityMessages. Launch.run
 * moves the main looper forward in 100 ms steps so timed ad loads and callbacks happen. Buttons
 * with no id in reach, such as close, are found by their text with find.
 */
package com.ck.commlib;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static com.ck.commlib.Launch.run;
import static com.ck.commlib.Launch.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

/**
 * The game's calls on MainActivity, after a start from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The rule starts the config server before each test and shuts it down after.
     */
    @Rule
    public final MockWebServer configServer = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        // A 404 as the first config response makes the config fetch fail, so the launch goes on
        // without a fetched config.
        configServer.enqueue(new MockResponse().setResponseCode(404));
    }

    @Test
    public void channelIsTheAssetsText() throws Exception {
        Launch.newProcess(configServer);
        assertEquals("bm2_ab", Launch.toMain().getChannelString());
    }

    @Test
    public void rewardVideoSendsTheRewardToTheGame() throws Exception {
        Launch.newProcess(configServer);
        MainActivity main = Launch.toMain();
        // Ready reads 0 right after start and 1 after 500 ms of looper time, so the video loads in
        // the background.
        assertEquals(0, main.isRewardVideoReady());
        run(500);
        assertEquals(1, main.isRewardVideoReady());
        main.showRewardVideo("f1");
        // Four seconds let the video run to its end; the single result carries the flag that was
        // passed to showRewardVideo.
        run(4000);
        assertEquals(Collections.singletonList("{\"msgType\":\"rewardVideoResult\",\"error\":0,\"isReward\":true,\"showFlag\":\"f1\"}"),
                unityMessages());
    }

    @Test
    public void interstitialDismissalIsSentToTheGame() throws Exception {
        Launch.newProcess(configServer);
        MainActivity main = Launch.toMain();
        assertEquals(1, main.isInterstitialAdReady());
        main.showInterstitialAd("i1");
        run(500);
        // Showing the interstitial sends nothing; only the close click produces the result.
        assertEquals(0, unityMessages().size());
        find(main.findViewById(android.R.id.content), "关闭").performClick();
        assertEquals(Collections.singletonList("{\"msgType\":\"interstitialResult\",\"error\":0,\"showFlag\":\"i1\"}"),
                unityMessages());
    }

    @Test
    public void bannerIsShownOnceAndGoesOnCloseOrHide() throws Exception {
        Launch.newProcess(configServer);
        MainActivity main = Launch.toMain();
        assertEquals(1, main.showBannerAd(1, "b1"));
        // A second show while the banner is up still returns 1, yet the container keeps one view
        // and the game gets one message.
        assertEquals(1, main.showBannerAd(1, "b1"));
        run(500);
        assertEquals(1, main.isBannerAdShow());
        // The banner container sits two levels down: the content view's first child, then that
        // child's first child.
        ViewGroup bannerContainer = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        bannerContainer = (ViewGroup) bannerContainer.getChildAt(0);
        assertEquals(1, bannerContainer.getChildCount());
        assertEquals(Collections.singletonList("{\"msgType\":\"bannerResult\",\"error\":0,\"showFlag\":\"b1\"}"),
                unityMessages());

        // Closing with the x button empties the container, and isBannerAdShow then reports 0.
        find(bannerContainer, "x").performClick();
        run(100);
        assertEquals(0, main.isBannerAdShow());
        assertEquals(0, bannerContainer.getChildCount());

        // The overload with two more ints also shows the banner, and a later call with 0 as its
        // first argument hides it.
        main.showBannerAd(1, "b2", 0, 50);
        run(500);
        assertEquals(1, main.isBannerAdShow());
        main.showBannerAd(0, "b2");
        run(100);
        assertEquals(0, main.isBannerAdShow());
    }

    @Test
    public void adErrorsReachTheGameAsErrorCodes() throws Exception {
        // Empty stored ids for all three ad types make their loads fail.
        Launch.newProcess(configServer, "RewardAdId", "", "InterstitialAdId", "", "BannerAdId", "");
        MainActivity main = Launch.toMain();
        assertEquals(0, main.isRewardVideoReady());
        run(500);
        main.showInterstitialAd("i2");
        main.showBannerAd(1, "b3");
        run(500);
        assertEquals(0, main.isBannerAdShow());
        List<String> messages = unityMessages();
        // Two messages arrive: one from the failed reward load, sent with no show call, and one
        // from the interstitial. The banner failure sends none.
        assertEquals(2, messages.size());
        JSONObject video = new JSONObject(messages.get(0));
        assertEquals("rewardVideoResult", video.getString("msgType"));
        assertNotEquals(0, video.getInt("error"));
        assertFalse(video.getBoolean("isReward"));
        JSONObject interstitial = new JSONObject(messages.get(1));
        assertEquals(Arrays.asList("interstitialResult", "i2"), Arrays.asList(interstitial.getString("msgType"), interstitial.getString("showFlag")));
        assertNotEquals(0, interstitial.getInt("error"));
    }

    private static View find(View view, String text) {
        // contentEquals compares text whatever CharSequence type the view holds.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Searches depth first in child order and returns the first match, or null when no view
        // has the text.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
