/*
 * Checks how ValretixConfig fetches the remote config, stores it and reports to its CheckListener.
 * Launch.newProcess resets the stored ids and the singleton before each test. A complete config is
 * saved to the game_config preferences and served to the game, but its ids are read only by a
 * later newProcess. A config without the banner id writes nothing, and a dropped connection or an
 * unparsable body gives the listener false.
 */
package com.ck.commlib;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import static com.ck.commlib.Launch.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class ValretixConfigTest {
    /**
     * %s takes BANNER or an empty string, giving either a full config or one without the banner
     * id.
     */
    private static final String CONFIG = "{\"valretix_appKey\":\"app-2\",\"valretix_POS_ID_SPLASH\":\"splash-2\","
            + "\"valretix_POS_ID_REWARD_VIDEO\":\"video-2\",\"valretix_POS_ID_INTERSTITIAL\":\"inter-2\"%s}";
    private static final String BANNER = ",\"valretix_POS_ID_BANNER\":\"banner-2\"";

    @Rule
    public final MockWebServer configServer = new MockWebServer();
    /**
     * Filled from the listener's callback, so every access locks the list, and adding a result
     * wakes the waiter in nextResult.
     */
    private final List<Boolean> results = new ArrayList<>();
    private final ValretixConfig.CheckListener listener = new ValretixConfig.CheckListener() {
        @Override
        public void onCheckFinished(boolean success) {
            synchronized (results) {
                results.add(success);
                results.notifyAll();
            }
        }
    };

    @Before
    public void setUp() throws Exception {
        Launch.newProcess(configServer);
    }

    @Test
    public void fetchedConfigIsStoredAndServedToTheGame() throws Exception {
        String config = String.format(CONFIG, BANNER);
        configServer.enqueue(new MockResponse().setBody(config));
        MainActivity main = Launch.toMain();
        // The launch starts the fetch; the first request's path is checked before anything else.
        assertEquals("/conf/com_ck_commlib_conf.json", configServer.takeRequest(5, TimeUnit.SECONDS).getPath());
        // A short run lets the response be stored before the preferences are read.
        Launch.run(200);
        SharedPreferences sp = app().getSharedPreferences("game_config", Context.MODE_PRIVATE);
        assertEquals("banner-2", sp.getString("BannerAdId", null));
        assertEquals(config, main.getGameConfig());
        // Ids take effect from the next process start.
        assertEquals(BuildConfig.POS_ID_SPLASH, ValretixConfig.getInstance(app()).getSplashAdId());
        // newProcess clears the preferences, so the ids are given again as the values stored for
        // this new start.
        Launch.newProcess(configServer, "AppId", "app-2", "SplashAdId", "splash-2", "RewardAdId", "video-2",
                "InterstitialAdId", "inter-2", "BannerAdId", "banner-2");
        ValretixConfig next = ValretixConfig.getInstance(app());
        assertEquals("app-2", next.appKey());
        assertEquals("splash-2", next.getSplashAdId());
        assertEquals("video-2", next.getRewardAdId());
        assertEquals("inter-2", next.getInterstitialAdId());
        assertEquals("banner-2", next.getBannerAdId());
    }

    @Test
    public void configMissingAnIdWritesNothing() throws Exception {
        configServer.enqueue(new MockResponse().setBody(String.format(CONFIG, "")));
        ValretixConfig.getInstance(app()).checkConfig(app(), listener);
        // The check reports success even though nothing is stored.
        assertEquals(true, nextResult());
        assertFalse(app().getSharedPreferences("game_config", Context.MODE_PRIVATE).contains("AppId"));
        assertFalse(new File(app().getFilesDir(), "gameConfig").exists());
        // loadFromFile gives an empty string when no config file exists.
        assertEquals("", ValretixConfig.getInstance(app()).loadFromFile(app()));
    }

    @Test
    public void networkFailureTellsTheListenerAndAllowsTheNextCheck() throws Exception {
        final boolean[] down = {true};
        // While down[0] is true every connection drops at once; after that the server answers with
        // a body that is not JSON.
        configServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return peek().setBody("not json");
            }

            @Override
            public MockResponse peek() {
                return new MockResponse().setSocketPolicy(down[0] ? SocketPolicy.DISCONNECT_AT_START : SocketPolicy.KEEP_OPEN);
            }
        });
        ValretixConfig config = ValretixConfig.getInstance(app());
        config.checkConfig(app(), listener);
        // A dropped connection reports false.
        assertEquals(false, nextResult());
        results.clear();

        // A second check after a failure still runs and reports, false again because the body
        // cannot be parsed.
        down[0] = false;
        config.checkConfig(app(), listener);
        assertEquals(false, nextResult());
    }

    private Boolean nextResult() throws InterruptedException {
        synchronized (results) {
            // Waits up to five seconds in 100 ms slices and returns null if no result came.
            long end = System.currentTimeMillis() + 5000;
            while (results.isEmpty() && System.currentTimeMillis() < end) {
                results.wait(100);
            }
            return results.isEmpty() ? null : results.get(0);
        }
    }
}
