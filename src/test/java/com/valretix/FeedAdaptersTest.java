/*
 * Runs the three feed adapters the same way inside a Robolectric Activity. Every load goes through
 * preload, which sets third-party info, calls the adapter's preload with a fresh Result as
 * listener, and then drains the main looper so the answers posted there have arrived before any
 * assert. Result gathers the loaded ads, the last error code and the show and click counts of
 * registered ads. The happy path loads two ads, registers each in its own container inside the
 * activity's LinearLayout, and taps the first. The other tests check the codes and status that
 * out-of-range counts, a non-numeric block id, a non-Activity context or a malformed request
 * should give.
 */
package com.valretix;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valretix.ads.api.FeedAdLoadListener;
import com.valretix.ads.api.FeedAdParams;
import com.valretix.ads.api.MGFeedData;
import com.valretix.core.bean.AdRequest;
import com.valretix.openapi.MGFeedAd;
import com.valretix.platform.feed.BaseFeedAdAdapter;
import com.valretix.room_kuaishou.platform.feed.KuaiShouFeed;
import com.valretix.room_toutiao.platform.feed.TTDrawFeed;
import com.valretix.room_toutiao.platform.feed.TTFeedAdAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The three feed adapters, joined the way the mediation host joins them: third-party info, a
 * preload with FeedAdParams, each loaded ad's view registered in a container of an Activity.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedAdaptersTest {

    /**
     * Numeric, unlike the "block-x" of kuaiShouRejectsNonNumericBlockId, so KuaiShouFeed is
     * expected to accept it.
     */
    private static final String BLOCK_ID = "901000001";

    private Activity mActivity;
    private LinearLayout mList;

    @Before
    public void setUp() {
        // setup() drives the activity through create, start, resume and visible, so its window
        // exists before any view is added.
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mList = new LinearLayout(mActivity);
        // Once mList is the content view, each container added to it later is attached to the
        // window at once, which is the condition the stub ads wait for before reporting a show.
        mActivity.setContentView(mList);
    }

    @Test
    public void toutiaoFeedLoadsShowsAndClicks() {
        runFeedJob(new TTFeedAdAdapter());
    }

    @Test
    public void toutiaoDrawFeedLoadsShowsAndClicks() {
        runFeedJob(new TTDrawFeed());
    }

    @Test
    public void kuaiShouFeedLoadsShowsAndClicks() {
        runFeedJob(new KuaiShouFeed());
    }

    @Test
    public void adCountIsClampedToZeroToThree() {
        // Each adapter instance is reused for both preloads, so the status must move from 3 after
        // the first load to 4 after the failing one.
        BaseFeedAdAdapter[] adapters = {new TTFeedAdAdapter(), new TTDrawFeed(), new KuaiShouFeed()};
        for (BaseFeedAdAdapter adapter : adapters) {
            // A count of 5 is above the range, yet exactly 3 ads and status 3 are expected.
            Result many = preload(adapter, mActivity, BLOCK_ID, new AdRequest("our-1", new FeedAdParams(5, 690, 388)));
            assertEquals(3, many.ads.size());
            assertEquals(3, adapter.getStatusCode());

            // A negative count must end in onAdError with 1001, so onAdLoaded never sets ads and
            // it stays null.
            Result none = preload(adapter, mActivity, BLOCK_ID, new AdRequest("our-1", new FeedAdParams(-2, 690, 388)));
            assertNull(none.ads);
            assertEquals(1001, none.errorCode);
            assertEquals(4, adapter.getStatusCode());
        }
    }

    @Test
    public void kuaiShouRejectsNonNumericBlockId() {
        KuaiShouFeed adapter = new KuaiShouFeed();
        Result result = preload(adapter, mActivity, "block-x", new AdRequest("our-1", new FeedAdParams(1, 690, 388)));
        assertNull(result.ads);
        assertEquals(-1, result.errorCode);
        assertEquals(4, adapter.getStatusCode());
    }

    @Test
    public void drawFeedNeedsAnActivity() {
        // The application context is not an Activity, and the draw feed is expected to refuse it
        // with 100103 before delivering any ad.
        Context appContext = mActivity.getApplicationContext();
        TTDrawFeed adapter = new TTDrawFeed();
        Result result = preload(adapter, appContext, BLOCK_ID, new AdRequest("our-1", new FeedAdParams(1, 690, 388)));
        assertNull(result.ads);
        assertEquals(100103, result.errorCode);
        assertEquals(4, adapter.getStatusCode());
    }

    @Test
    public void invalidArgumentsAreRefusedWith4001() {
        BaseFeedAdAdapter[] adapters = {new TTFeedAdAdapter(), new TTDrawFeed(), new KuaiShouFeed()};
        for (BaseFeedAdAdapter adapter : adapters) {
            // An empty id and a params object that is not FeedAdParams must each be refused with
            // 4001; the status is checked once, after the second.
            assertEquals(4001, preload(adapter, mActivity, BLOCK_ID, new AdRequest("", new FeedAdParams(1, 690, 388))).errorCode);
            assertEquals(4001, preload(adapter, mActivity, BLOCK_ID, new AdRequest("our-1", "not feed params")).errorCode);
            assertEquals(4, adapter.getStatusCode());
        }
    }

    /**
     * Loads two ads, registers each in a container with its own callback and taps the first: its
     * callback hears one show and one click, the second's only its show.
     */
    private void runFeedJob(BaseFeedAdAdapter adapter) {
        // Two ads are asked for so the click on one can be shown not to reach the other's
        // callback.
        Result result = preload(adapter, mActivity, BLOCK_ID, new AdRequest("our-1", new FeedAdParams(2, 690, 388)));
        assertEquals(2, result.ads.size());
        assertEquals(3, adapter.getStatusCode());

        FrameLayout container = new FrameLayout(mActivity);
        mList.addView(container);
        // result is both the load listener and the first ad's interaction callback; the container
        // is its only click view and there are no creative views.
        result.ads.get(0).registerView(mList, container, Collections.<View>singletonList(container),
                Collections.<View>emptyList(), result);
        FrameLayout second = new FrameLayout(mActivity);
        mList.addView(second);
        // A separate callback, so shows and clicks of the second ad are counted apart from the
        // first.
        Result other = new Result();
        result.ads.get(1).registerView(mList, second, Collections.<View>singletonList(second),
                Collections.<View>emptyList(), other);
        // The show callbacks are posted to the main looper because the containers are already
        // attached, so they only arrive once it is drained here.
        idle();
        // The adapter is expected to have put exactly one child, the ad's view, into the
        // container.
        assertEquals(1, container.getChildCount());
        assertEquals(1, result.shows);

        // performClick runs the click listener set on the container at registration, so only the
        // first ad's callback should count it.
        container.performClick();
        assertEquals(1, result.clicks);
        assertEquals(1, other.shows);
        assertEquals(0, other.clicks);
    }

    private static Result preload(BaseFeedAdAdapter adapter, Context context, String blockId, AdRequest request) {
        Result result = new Result();
        adapter.setThirdPartyInfo("app-1", blockId, "platform");
        adapter.preload(context, request, result);
        // The loaders answer through the main looper, so without draining it result would still
        // hold no ads and error code 0 when returned.
        idle();
        return result;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A default of null for ads means onAdLoaded never came, and 0 for errorCode means no error
     * arrived; only the last error code is kept and the message is dropped.
     */
    private static class Result implements FeedAdLoadListener, MGFeedAd.FeedADInteractCallback {
        List<MGFeedData> ads;
        int errorCode;
        int shows;
        int clicks;

        @Override
        public void onAdLoaded(List<MGFeedData> ads) {
            this.ads = ads;
        }

        @Override
        public void onAdError(int code, String message) {
            errorCode = code;
        }

        @Override
        public void onClick() {
            clicks++;
        }

        @Override
        public void onShow() {
            shows++;
        }
    }
}
