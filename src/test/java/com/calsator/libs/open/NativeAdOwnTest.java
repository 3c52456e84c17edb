/*
 * Checks QYNativeAdOwn against the AdServer test helper, which serves the JSON array put in its
 * ads field and records listener events and tracked paths. Each test loads an ad through load(),
 * which waits for the "success" event. It then reads getAdHeight, calls showAd and waits for the
 * event string that names the image URLs that loaded and those that failed. Events pile up across
 * loads within one test, so a test clears the list before any step whose events it compares
 * exactly.
 */
package com.calsator.libs.open;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calsator.libs.R;
import com.calsator.libs.utils.ScreenUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An own native ad in the container it was given, its height and its image results. */
@RunWith(RobolectricTestRunner.class)
public class NativeAdOwnTest {

    /**
     * Made anew in setUp and shut down in tearDown, so served ads and recorded events do not carry
     * over from one test to the next.
     */
    private AdServer server;
    private Activity activity;
    private FrameLayout container;

    @Before
    public void setUp() throws Exception {
        server = new AdServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The ad view goes into this container; tests read its children to see what showAd put
        // there.
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Wraps the single ad JSON in an array, because the server serves a list. It blocks until the
     * listener reports success, so callers get an ad that has finished loading but is not yet
     * shown.
     */
    private QYNativeAdOwn load(String ad) throws Exception {
        server.ads = "[" + ad + "]";
        QYNativeAdOwn own = new QYNativeAdOwn(activity, container, "own-1", "key-1", server.listener);
        own.loadAd();
        server.awaitEvent("success");
        return own;
    }

    @Test
    public void ownNativeAdMeasuresShowsAndHandsOverItsImage() throws Exception {
        final String image = server.url("/img-own.png");
        final QYNativeAdOwn own = load("{\"styleType\":1,\"title\":\"Puzzle\",\"imageUrls\":[\"" + image + "\"],"
                + "\"showUrls\":[\"" + server.url("/show") + "\"]}");
        // 55dp of text and frame, and the picture's own 32 px.
        AdServer.await(new AdServer.Check() {
            @Override
            public boolean done() {
                // Polling ends once the height differs from the bare 55dp, which the check takes
                // as the sign that the picture has been measured.
                return own.getAdHeight() != ScreenUtils.dp2px(55);
            }
        });
        assertEquals(ScreenUtils.dp2px(55) + 32, own.getAdHeight());

        // The number in the image event matches the ad's styleType, 1 here and 5 in the next test.
        own.showAd();
        server.awaitEvent("images 1 loaded [" + image + "] failed []");
        assertEquals(own.getMediaAdViewOwn(), container.getChildAt(0));
        // Load gives success, showAd gives ready, then the image result follows; the show URL is
        // tracked once.
        assertEquals("[success, ready, images 1 loaded [" + image + "] failed []]", server.listener.events.toString());
        assertEquals("[/show]", server.tracked());
    }

    @Test
    public void failedImagesAreHandedOverOnceAllOfTheAdsImagesHaveFinished() throws Exception {
        String a = server.url("/img-a.png");
        String b = server.url("/img-b.png");
        String missing = server.url("/missing-c.png");
        // A fourth picture is more than the layout shows, and does not hold back the result.
        QYNativeAdOwn three = load("{\"styleType\":5,\"imageUrls\":[\"" + a + "\",\"" + missing + "\",\"" + b + "\",\""
                + server.url("/img-d.png") + "\"]}");
        // Style 5 has a fixed 135dp height straight after load, without any wait for the pictures.
        assertEquals(ScreenUtils.dp2px(135), three.getAdHeight());
        three.showAd();
        // One result comes once all three pictures have finished, with the failed URL listed apart
        // from the loaded ones.
        server.awaitEvent("images 5 loaded [" + a + ", " + b + "] failed [" + missing + "]");
        // Shown again, the same bean's three pictures load again.
        server.listener.events.clear();
        three.showAd();
        server.awaitEvent("images 5 loaded [" + a + ", " + b + "] failed [" + missing + "]");
        // No second success arrives, since the ad was shown again without being reloaded.
        assertEquals("[ready, images 5 loaded [" + a + ", " + b + "] failed [" + missing + "]]",
                server.listener.events.toString());

        server.listener.events.clear();
        // A second ad goes into the same container; its only picture fails, so the event has no
        // loaded part at all.
        load("{\"styleType\":1,\"imageUrls\":[\"" + missing + "\"]}").showAd();
        server.awaitEvent("images 1 failed [" + missing + "]");
        ImageView picture = (ImageView) container.findViewById(R.id.iv_pic);
        // A failed picture shows the loading-failure drawable rather than nothing.
        assertEquals(R.drawable.qys_ic_loading_fail, shadowOf(picture.getDrawable()).getCreatedFromResId());
        assertEquals("[success, ready, images 1 failed [" + missing + "]]", server.listener.events.toString());
    }
}
