/*
 * Checks QYNativeAd and the NativeAdView layouts it uses. The first test runs a full cycle against
 * AdServer: load, show into the container, wait for the picture, read title and label, then click
 * the main layout. That click sends the report URL and opens the action URL. Clicking close twice
 * gives two close events to the listener, while the close URL is tracked once and the container
 * ends empty. The second test builds NativeAdView directly from parsed FlashBeans and tells, from
 * the views each one inflated, which layout every styleType got.
 */
package com.calsator.libs.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsator.libs.R;
import com.calsator.libs.bean.FlashBean;
import com.calsator.libs.widget.NativeAdView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A native ad from the ad server into a container, in the layout of its styleType. */
@RunWith(RobolectricTestRunner.class)
public class NativeAdTest {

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

    @Test
    public void nativeAdFillsItsLayoutReportsClickAndClosesOnce() throws Exception {
        server.ads = "[{\"styleType\":1,\"title\":\"Running shoes\",\"adLabel\":\"广告\","
                + "\"imageUrls\":[\"" + server.url("/img-native.png") + "\"],\"actionUrls\":[\"http://landing.example/run\"],"
                + "\"showUrls\":[\"" + server.url("/show") + "\"],\"reportUrls\":[\"" + server.url("/click") + "\"],"
                + "\"closeUrls\":[\"" + server.url("/close") + "\"]}]";
        // Unlike QYNativeAdOwn, this ad is given no container until showAd.
        QYNativeAd ad = new QYNativeAd(activity, "native-1", "key-1", server.listener);
        ad.loadAd();
        server.awaitEvent("success");
        ad.showAd(container);
        final ImageView picture = (ImageView) container.findViewById(R.id.iv_pic);
        AdServer.await(new AdServer.Check() {
            @Override
            public boolean done() {
                // The picture arrives asynchronously after showAd, so the test polls for a
                // drawable before reading the texts.
                return picture.getDrawable() != null;
            }
        });
        assertEquals("Running shoes 广告", ((TextView) container.findViewById(R.id.tv_title)).getText() + " "
                + ((TextView) container.findViewById(R.id.tv_label)).getText());
        assertNotNull(picture.getDrawable());

        // The click on the main layout sends the report URL and starts an activity whose data is
        // the ad's action URL.
        container.findViewById(R.id.layout_main).performClick();
        server.awaitTracked("/click");
        assertEquals("http://landing.example/run",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        View close = container.findViewById(R.id.iv_close);
        // Two clicks in a row. The listener hears close both times, but the close URL is sent once
        // and the view is removed, as the assertions below show.
        close.performClick();
        close.performClick();
        server.awaitTracked("/close");
        assertEquals(0, container.getChildCount());
        assertEquals("[success, ready, click, close, close]", server.listener.events.toString());
        // Each tracking path appears once, /show included, which was sent by showAd.
        assertEquals("[/click, /close, /show]", server.tracked());
    }

    /** Which of the layouts the view holds: three pictures, video, small or big picture. */
    private String layoutOf(int styleType) {
        // A videoDuration of 65 seconds is what the video layout's time label shows as 01:05.
        FlashBean bean = FlashBean.parseList("[{\"styleType\":" + styleType + ",\"videoDuration\":65}]").get(0);
        NativeAdView view = new NativeAdView(activity, null);
        // Loading the bean inflates a layout for its styleType; the checks below tell layouts
        // apart by which views exist.
        view.loadAd(bean, null);
        TextView time = (TextView) view.findViewById(R.id.tv_time);
        // The order matters. The three-picture layout is found by iv_pic1 first, then the video
        // layout by its time label, and only then are big and small told apart.
        if (view.findViewById(R.id.iv_pic1) != null) {
            return "three";
        } else if (time != null) {
            return "video " + time.getText();
        }
        // Both picture layouts hold iv_pic; a MATCH_PARENT width marks the big one.
        int width = view.findViewById(R.id.iv_pic).getLayoutParams().width;
        return width == ViewGroup.LayoutParams.MATCH_PARENT ? "big" : "small";
    }

    @Test
    public void eachStyleTypeGetsItsLayout() {
        List<String> layouts = new ArrayList<String>();
        // Each styleType gets a fresh view, so one layout cannot leak into the next check.
        for (int styleType : new int[] {5, 7, 8, 1}) {
            layouts.add(styleType + " " + layoutOf(styleType));
        }
        assertEquals("[5 three, 7 small, 8 video 01:05, 1 big]", layouts.toString());
    }
}
