/*
 * Runs the QY banner example under Robolectric against a local mock ad server. main encodes a PNG
 * and starts a MockWebServer whose dispatcher answers the ad request with one banner and serves
 * that banner's image and tracking paths. It then publishes the ad URL as a system property, runs
 * bannerInAnActivity through JUnit and exits with the result. The test creates BannerActivity,
 * whose onCreate starts the load and whose listener shows the banner once loaded. It then advances
 * the main looper with run before and after each simulated tap, so network threads and posted
 * callbacks can finish.
 */
package com.calsator.libs.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.calsator.libs.R;
import com.calsator.libs.open.QYBannerAd;
import com.calsator.libs.open.QYBannerListener;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's example of the QY ad library: an Activity loads a banner and shows it. Robolectric
 * is the host; the QY ad server is a MockWebServer on this machine (system property qy.ad.server),
 * answering one banner whose picture, tracking URLs and landing page it serves too. After the
 * banner shows, a user taps it and then its close button.
 *
 * mvn -q test-compile exec:exec@banner-example
 */
@RunWith(RobolectricTestRunner.class)
public class BannerExample {

    /** Held, as java.util.logging keeps loggers weakly: the server's request lines stay quiet. */
    private static final Logger SERVER_LOG = Logger.getLogger(MockWebServer.class.getName());

    /** The library's usage: load in onCreate, show into a container once loaded. */
    public static class BannerActivity extends Activity {
        /**
         * Assigned before loadAd is called, so the listener's onAdSuccess can already reach it
         * when it calls showAd.
         */
        private QYBannerAd banner;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            final FrameLayout container = new FrameLayout(this);
            setContentView(container);
            banner = new QYBannerAd(this, "banner-1", "key-1", new QYBannerListener() {
                @Override
                public void onAdSuccess() {
                    say("onAdSuccess: loaded, showing it");
                    // Shows into the view installed by setContentView, which the test later finds
                    // as the first child of android.R.id.content.
                    banner.showAd(container);
                }

                @Override
                public void onAdReady() {
                    say("onAdReady: the banner is on screen");
                }

                @Override
                public void onAdError(int errorCode, String msg) {
                    say("onAdError " + errorCode + " " + msg);
                }

                @Override
                public void onAdClick() {
                    say("onAdClick");
                }

                @Override
                public void onAdClose() {
                    say("onAdClose: the container holds " + container.getChildCount() + " views");
                }
            }, false);
            // Only starts the load; the listener's callbacks come later, as the test's run calls
            // advance the main looper.
            banner.loadAd();
        }
    }

    public static void main(String[] args) throws Exception {
        // Keeps the server's request lines, logged below WARNING, out of the output.
        SERVER_LOG.setLevel(Level.WARNING);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 320x50 image, encoded once and served for every /banner.png request.
        ImageIO.write(new BufferedImage(320, 50, BufferedImage.TYPE_INT_RGB), "png", png);
        final byte[] picture = png.toByteArray();
        final MockWebServer adServer = new MockWebServer();
        adServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // The ad request's body is printed, and the answer is a JSON array with one
                // banner. Every URL in it points back to this server, so the image, show, click,
                // close and landing requests all appear in the log; the logged /track/click path
                // shows what took the place of __DOWN_X__ and __DOWN_Y__.
                if (path.equals("/ad")) {
                    say("ad server: " + request.getMethod() + " /ad " + request.getBody().readUtf8());
                    return new MockResponse().setBody("[{\"title\":\"Puzzle of the day\","
                            + "\"imageUrls\":[\"" + adServer.url("/banner.png") + "\"],"
                            + "\"actionUrls\":[\"" + adServer.url("/landing") + "\"],"
                            + "\"showUrls\":[\"" + adServer.url("/track/show") + "\"],"
                            + "\"reportUrls\":[\"" + adServer.url("/track/click?x=__DOWN_X__&y=__DOWN_Y__") + "\"],"
                            + "\"closeUrls\":[\"" + adServer.url("/track/close") + "\"]}]");
                }
                say("ad server: " + request.getMethod() + " " + path);
                // Any other path, tracking and landing included, gets an empty default answer.
                return path.equals("/banner.png") ? new MockResponse().setBody(new Buffer().write(picture)) : new MockResponse();
            }
        });
        adServer.start();
        // System properties are JVM-wide, so the value reaches the test even though Robolectric
        // loads it in its own class loader; it must be set before runClasses.
        System.setProperty("qy.ad.server", adServer.url("/ad").toString());
        // Failures are printed as traces here rather than thrown, and exit status is 0 only when
        // the test passed.
        Result result = JUnitCore.runClasses(BannerExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        adServer.shutdown();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void bannerInAnActivity() throws Exception {
        say("start " + BannerActivity.class.getSimpleName());
        // setup() takes the activity through create, start and resume, so loadAd has already been
        // called; run(2000) then gives the fetch, the image load and the callbacks time to finish.
        Activity activity = Robolectric.buildActivity(BannerActivity.class).setup().get();
        run(2000);
        // android.R.id.content holds the view given to setContentView, so child 0 is
        // BannerActivity's container, and the banner views sit inside it.
        View container = ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);

        say("the user taps the banner");
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point (40, 20) in container coordinates, 80 ms apart and with no
        // move between, form a tap.
        container.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 20, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, 40, 20, 0));
        run(1000);
        // Null when the tap started no activity; otherwise the Intent's action and data are
        // printed.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        say("opened: " + (opened == null ? "nothing" : opened.getAction() + " " + opened.getDataString()));

        say("the user taps the close button");
        // Throws NullPointerException if the container holds no view with id iv_close, as when the
        // banner never showed.
        container.findViewById(R.id.iv_close).performClick();
        run(1000);
    }

    /** Lets the main looper and the background threads run for that many milliseconds. */
    private static void run(long millis) throws InterruptedException {
        // Each pass sleeps 10 ms of real time for background threads and advances the looper clock
        // 20 ms. For example, run(2000) is 100 passes: about one real second for two simulated
        // ones.
        for (long t = 0; t < millis; t += 20) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static void say(String what) {
        System.out.println(">> " + what);
    }
}
