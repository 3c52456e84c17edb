/*
 * Checks interstitial ads from AdServer shown in DialogAdvertActivity. show() calls showAd, takes
 * the activity intent it started, and builds that activity with Robolectric, because the shadow
 * only records starts. The first test covers the image and the show, click and close reports, with
 * close reported once even when pressed twice. The second checks that a creativeType 8 ad without
 * creativeContent fails to load, and that one with content is shown in a WebView whose link taps
 * open the landing page.
 */
package com.calsator.libs.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.calsator.libs.R;
import com.calsator.libs.ui.activity.DialogAdvertActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An interstitial from the ad server in DialogAdvertActivity; creativeType 8. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {

    private AdServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new AdServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Shows the loaded ad, and starts the activity its intent names, as the system would. */
    private DialogAdvertActivity show(QYInterstitialAd ad) {
        ad.showAd();
        Intent intent = nextStarted();
        // The intent has to name DialogAdvertActivity, and building from that same intent passes
        // on whatever showAd put in it.
        assertEquals(DialogAdvertActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DialogAdvertActivity.class, intent).setup().get();
    }

    @Test
    public void interstitialShowsInItsActivityAndTellsShowClickAndCloseOnce() throws Exception {
        server.ads = "[{\"imageUrls\":[\"" + server.url("/img-inter.png") + "\"],"
                + "\"actionUrls\":[\"http://landing.example/game\"],\"showUrls\":[\"" + server.url("/show") + "\"],"
                + "\"reportUrls\":[\"" + server.url("/click") + "\"],\"closeUrls\":[\"" + server.url("/close") + "\"]}]";
        QYInterstitialAd ad = new QYInterstitialAd(activity, "inter-1", "key-1", server.listener);
        ad.loadAd();
        server.awaitEvent("success");

        DialogAdvertActivity dialog = show(ad);
        // The show report is expected once the activity is set up, with the picture already set.
        server.awaitTracked("/show");
        assertNotNull(((ImageView) dialog.findViewById(R.id.iv_pic)).getDrawable());

        // Clicking the picture reports /click and opens the action URL; that URL is off the
        // server, so it appears only as a started activity.
        dialog.findViewById(R.id.iv_pic).performClick();
        server.awaitTracked("/click");
        assertEquals("http://landing.example/game", nextStarted().getDataString());

        // Pressed twice on purpose: the second press must add no close event and no second /close.
        dialog.findViewById(R.id.iv_close).performClick();
        dialog.findViewById(R.id.iv_close).performClick();
        server.awaitTracked("/close");
        // Closing is expected to finish the dialog activity.
        assertTrue(dialog.isFinishing());
        // success comes from the load and ready from the show, then exactly one click and one
        // close.
        assertEquals("[success, ready, click, close]", server.listener.events.toString());
        assertEquals("[/click, /close, /show]", server.tracked());
    }

    @Test
    public void creativeType8NeedsContentAndShowsItAsAPage() throws Exception {
        // Type 8 with only an image and no creativeContent; the load is expected to end in error
        // 1001.
        server.ads = "[{\"creativeType\":8,\"imageUrls\":[\"" + server.url("/img-8.png") + "\"]}]";
        QYInterstitialAd ad = new QYInterstitialAd(activity, "inter-2", "key-2", server.listener);
        ad.loadAd();
        server.awaitEvent("error 1001");

        server.ads = "[{\"creativeType\":8,\"creativeContent\":\"<a href='http://landing.example/8'>Play</a>\","
                + "\"actionUrls\":[\"http://landing.example/8\"]}]";
        ad.loadAd();
        server.awaitEvent("success");
        DialogAdvertActivity dialog = show(ad);
        WebView page = (WebView) dialog.findViewById(R.id.wv_content);
        assertEquals(View.VISIBLE, page.getVisibility());
        // The page's data is the creativeContent, read back through the WebView shadow.
        assertEquals("<a href='http://landing.example/8'>Play</a>", shadowOf(page).getLastLoadDataWithBaseURL().data);

        // The client is called directly, as a link tap inside the page would call it, because
        // Robolectric renders no HTML.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://landing.example/8");
        assertEquals("http://landing.example/8", nextStarted().getDataString());
        // The link tap counts as a click. This ad sets no report URLs, so only the events are
        // checked.
        assertEquals("[error 1001, success, ready, click]", server.listener.events.toString());
    }
}
