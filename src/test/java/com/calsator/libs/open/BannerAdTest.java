/*
 * Drives banner ads end to end against AdServer. QYBannerAd is shown into a container and
 * AdBannerView is used as a view; both load the JSON the test sets in server.ads. Each test waits
 * on the Recorder's events or on the paths the server tracked, then checks the banner view, the
 * activities started through the application shadow, and the full event and path lists. Together
 * the tests pin down which reports go out once and which on every tap, how a deep link falls back
 * to the action URL, and that an empty load or an image that fails leaves the container as it was.
 */
package com.calsator.libs.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calsator.libs.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A banner from the ad server into a container, and as a view; its error rules. */
@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {

    private AdServer server;
    private Activity activity;
    private FrameLayout container;

    @Before
    public void setUp() throws Exception {
        server = new AdServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** A banner whose tracking paths end in n, so that two ads' reports tell apart. */
    private String banner(String deepLink, String image, String n) {
        // Tracking URLs point at AdServer paths so they are recorded. The click URL carries
        // __DOWN_X__ and __DOWN_Y__, which are expected to be replaced with the tap position, 10
        // and 5. The action URL is off the server, so only a started activity shows it was used.
        return "[{\"imageUrls\":[\"" + server.url(image) + "\"],\"deepLink\":\"" + deepLink + "\","
                + "\"actionUrls\":[\"http://landing.example/shoes\"],\"showUrls\":[\"" + server.url("/show" + n) + "\"],"
                + "\"reportUrls\":[\"" + server.url("/click" + n + "?x=__DOWN_X__&y=__DOWN_Y__") + "\"],"
                + "\"closeUrls\":[\"" + server.url("/close" + n) + "\"],"
                + "\"deepLinkSuccessUrls\":[\"" + server.url("/deeplink-ok") + "\"],"
                + "\"deepLinkFailUrls\":[\"" + server.url("/deeplink-fail") + "\"]}]";
    }

    /** A tap on the banner's picture at (10, 5), as the screen sends it; the click runs after it. */
    private static void tap(View banner) {
        long now = SystemClock.uptimeMillis();
        // Down and up at the same spot, 50 ms apart, so the view sees a tap whose down position is
        // (10, 5).
        banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 5, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 5, 0));
        // The up event posts the click to the main looper, so the looper must be idled before the
        // click runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent nextStarted() {
        // Each call removes the intent it returns from the shadow's queue, so successive calls
        // read activities in start order, and null means none are left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void bannerIntoAContainerShowsOpensItsDeepLinkAndCloses() throws Exception {
        // An activity that accepts VIEW intents with the shop scheme lets the deep link resolve,
        // so the banner opens it instead of the landing page.
        ComponentName shop = new ComponentName("com.example.shop", "com.example.shop.OpenActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(shop);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("shop");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(shop, filter);
        server.ads = banner("shop://item/7", "/img-banner.png", "");
        QYBannerAd ad = new QYBannerAd(activity, "banner-1", "key-1", server.listener, false);

        ad.loadAd();
        server.awaitEvent("success");
        ad.showAd(container);
        server.awaitTracked("/show");
        View banner = container.getChildAt(0);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertNotNull(((ImageView) banner.findViewById(R.id.iv_banner)).getDrawable());

        // Two taps: each is expected to report a click, hit the click URL and open the deep link
        // again, while the show report stays single.
        tap(banner);
        tap(banner);
        server.awaitTracked("/deeplink-ok");
        assertEquals("shop://item/7", nextStarted().getDataString());
        assertEquals("shop://item/7", nextStarted().getDataString());
        // Nothing else was started: the landing page is not opened when the deep link resolves.
        assertEquals(null, nextStarted());

        banner.findViewById(R.id.iv_close).performClick();
        server.awaitTracked("/close");
        assertEquals(0, container.getChildCount());
        // success comes from the load, ready from the show, then one click per tap and one close.
        assertEquals("[success, ready, click, click, close]", server.listener.events.toString());
        // Sorted paths; the click placeholders hold the tap position, and /deeplink-ok is sent
        // once for each tap.
        assertEquals("[/click?x=10&y=5, /click?x=10&y=5, /close, /deeplink-ok, /deeplink-ok, /show]", server.tracked());
    }

    @Test
    public void adBannerViewLoadedTwiceReportsEachAdAndFallsBackToTheLandingPage() throws Exception {
        // No activity accepts the shop scheme here, so the deep link fails and the landing page is
        // the fallback.
        server.ads = banner("shop://item/7", "/img-view.png", "");
        AdBannerView view = new AdBannerView(activity, "banner-2", "key-2", server.listener, false);
        container.addView(view);

        view.loadAd();
        server.awaitEvent("success");
        view.showAd();
        server.awaitTracked("/show");

        tap(view);
        server.awaitTracked("/deeplink-fail");
        Intent landing = nextStarted();
        // The fallback is an ACTION_VIEW intent on the ad's action URL.
        assertEquals(Intent.ACTION_VIEW + " http://landing.example/shoes", landing.getAction() + " " + landing.getDataString());

        // A second ad with an empty deep link and paths ending in 2, loaded into the same view.
        server.ads = banner("", "/img-second.png", "2");
        view.loadAd();
        // The first success sits at index 0, so a last index above zero means a second success has
        // arrived.
        AdServer.await(() -> server.listener.events.lastIndexOf("success") > 0);
        view.showAd();
        server.awaitTracked("/show2");
        // With no deep link, taps report clicks but hit no deep-link URL, so /deeplink-fail stays
        // at the single one from the first ad.
        tap(view);
        tap(view);
        view.findViewById(R.id.iv_close).performClick();
        server.awaitTracked("/close2");
        // Closing empties the banner view itself; the view stays in the container.
        assertEquals(0, view.getChildCount());
        assertEquals("[success, ready, click, success, ready, click, click, close]", server.listener.events.toString());
        // Each ad reports to its own paths, and the first ad's show and click are not sent again.
        assertEquals("[/click2?x=10&y=5, /click2?x=10&y=5, /click?x=10&y=5, /close2, /deeplink-fail, /show, /show2]",
                server.tracked());
    }

    @Test
    public void noDataAndAFailedImageReachOnAdErrorAndLeaveTheContainer() throws Exception {
        // server.ads still holds the empty default list, so the load is expected to end in error
        // 1001.
        QYBannerAd ad = new QYBannerAd(activity, "banner-3", "key-3", server.listener);
        ad.loadAd();
        server.awaitEvent("error 1001");

        server.ads = banner("", "/missing.png", "");
        // A view placed in the container first lets the test check that a failed banner adds or
        // replaces nothing.
        View before = new View(activity);
        container.addView(before);
        ad.loadAd();
        server.awaitEvent("success");
        ad.showAd(container);
        // /missing answers 404, so the image fails at show time and gives error 1002 after the
        // earlier success.
        server.awaitEvent("error 1002");
        assertEquals(before, container.getChildAt(0));
        assertEquals("[error 1001, success, error 1002]", server.listener.events.toString());
        // No show, click or close report is sent for a banner that never appeared.
        assertEquals("[]", server.tracked());
    }
}
