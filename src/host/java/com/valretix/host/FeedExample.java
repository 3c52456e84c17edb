/*
 * Drives three feed ad adapters, one after another, under Robolectric from a single test. feeds
 * builds an Activity whose content is a vertical LinearLayout, then calls feed once per adapter
 * with its app key, block id and AdRequest. feed prints the request, sets the third-party info and
 * preloads. In onAdLoaded it adds one FrameLayout per ad to the shared list and registers the ad
 * into it. After idling the main looper, it taps every container it collected; main turns the
 * JUnit result into the exit status.
 */
package com.valretix.host;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the mediation host's part for the three feed adapters, with Robolectric as the app's host:
 * creates each adapter, sets its third-party app key and block id, preloads it, registers each
 * loaded ad's view in a container of an Activity, taps each container once as a user would, and
 * prints the loaded ads and the show and click callbacks.
 *
 * mvn -q test-compile exec:exec@feeds
 */
@RunWith(RobolectricTestRunner.class)
public class FeedExample {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(FeedExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exit status is 0 only when feeds passed; failures were printed above instead of thrown.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void feeds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        // All three adapters add their containers to this one list, so they stack in call order.
        activity.setContentView(list);

        // feed returns only after its taps, so each adapter is done before the next one preloads.
        feed("Toutiao feed", new TTFeedAdAdapter(), "tt-app-1", "901000001",
                new AdRequest("feed-1", new FeedAdParams(2, 690, 388)), activity, list);
        feed("Toutiao draw feed", new TTDrawFeed(), "tt-app-1", "901000002",
                new AdRequest("draw-1", new FeedAdParams(1, 1080, 1920)), activity, list);
        feed("KuaiShou feed", new KuaiShouFeed(), "ks-app-1", "5000001",
                new AdRequest("ks-feed-1", new FeedAdParams(2, 690, 388)), activity, list);
    }

    private static void feed(final String name, BaseFeedAdAdapter adapter, String appKey, String blockId,
                             AdRequest request, final Activity activity, final LinearLayout list) {
        // The cast holds for all three calls above, each of which builds its request with
        // FeedAdParams; any other params type would throw ClassCastException.
        FeedAdParams params = (FeedAdParams) request.getAdRequestParams();
        say(name + ": preload [appKey=" + appKey + ", blockId=" + blockId + ", ourBlockId="
                + request.getOurBlockId() + ", count=" + params.getAdCount() + ", size="
                + params.getImageAcceptedWidth() + "x" + params.getImageAcceptedHeight() + "]");
        // Filled only inside onAdLoaded; the taps below use whatever it holds once the looper has
        // idled.
        final List<ViewGroup> containers = new ArrayList<>();
        // One callback per adapter, shared by all its ads, so onClick and onShow lines name the
        // adapter, not the ad.
        final MGFeedAd.FeedADInteractCallback callback = new MGFeedAd.FeedADInteractCallback() {
            @Override
            public void onClick() {
                say(name + ": onClick");
            }

            @Override
            public void onShow() {
                say(name + ": onShow");
            }
        };
        // Set before preload, since preload starts the load.
        adapter.setThirdPartyInfo(appKey, blockId, name);
        adapter.preload(activity, request, new FeedAdLoadListener() {
            @Override
            public void onAdLoaded(List<MGFeedData> ads) {
                say(name + ": onAdLoaded with " + ads.size() + " ad(s)");
                for (MGFeedData ad : ads) {
                    say("  \"" + ad.getTitle() + "\" / " + ad.getDescription() + " / image "
                            + ad.getImageUrl() + " / action " + ad.getActionText());
                    FrameLayout container = new FrameLayout(activity);
                    // Each ad gets its own container in the shared list, added before registerView
                    // so the container is already attached.
                    list.addView(container);
                    containers.add(container);
                    ad.registerView(list, container, Collections.<View>singletonList(container),
                            Collections.<View>emptyList(), callback);
                }
            }

            @Override
            public void onAdError(int code, String message) {
                say(name + ": onAdError " + code + " " + message);
            }
        });
        // idle() runs only main-looper tasks already due; if onAdLoaded has not come by then,
        // containers is empty and nothing is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        for (ViewGroup container : containers) {
            // The count printed is the container's real child count, 0 when registering the ad
            // added no view.
            say(name + ": container holds " + container.getChildCount() + " ad view, user taps it");
            container.performClick();
        }
    }

    private static void say(String what) {
        System.out.println(">> " + what);
    }
}
