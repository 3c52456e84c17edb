package com.calsator.libs.open;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.calsator.libs.request.AdRequestManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * The QY ad server of the tests, on this machine: POST /ad answers the ads JSON a test sets;
 * /img… is a 64x32 PNG, /missing… a 404; any other path answers what a test set for it (else
 * nothing) and is kept in tracked. Also a listener that records what the ads tell their caller.
 */
class AdServer {

    final MockWebServer server = new MockWebServer();
    final Map<String, byte[]> answers = new ConcurrentHashMap<String, byte[]>();
    final List<String> tracked = new CopyOnWriteArrayList<String>();
    final Recorder listener = new Recorder();
    volatile String ads = "[]";

    AdServer() throws IOException {
        final BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.equals("/ad")) {
                    return new MockResponse().setBody(ads);
                } else if (path.startsWith("/img")) {
                    return new MockResponse().setBody(new Buffer().write(png.toByteArray()));
                } else if (path.startsWith("/missing")) {
                    return new MockResponse().setResponseCode(404);
                }
                tracked.add(path);
                byte[] answer = answers.get(path.split("\\?")[0]);
                return new MockResponse().setBody(new Buffer().write(answer == null ? new byte[0] : answer));
            }
        });
        server.start();
        System.setProperty(AdRequestManager.SERVER_PROPERTY, url("/ad"));
    }

    String url(String path) {
        return server.url(path).toString();
    }

    /** The tracked paths in sorted order: the request threads send in parallel. */
    String tracked() {
        List<String> paths = new ArrayList<String>(tracked);
        Collections.sort(paths);
        return paths.toString();
    }

    void shutdown() throws IOException {
        server.shutdown();
        System.clearProperty(AdRequestManager.SERVER_PROPERTY);
        Glide.tearDown();
    }

    interface Check {
        boolean done();
    }

    /**
     * Runs the main looper, giving the request and image threads time, until the check holds (at
     * most 10 s), then a little longer so that what should not follow would show.
     */
    static void await(Check check) throws InterruptedException {
        for (int i = 0; i < 1000 && !check.done(); i++) {
            step();
        }
        for (int i = 0; i < 10; i++) {
            step();
        }
    }

    private static void step() throws InterruptedException {
        Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    void awaitEvent(final String event) throws InterruptedException {
        await(new Check() {
            @Override
            public boolean done() {
                return listener.events.contains(event);
            }
        });
    }

    void awaitTracked(final String path) throws InterruptedException {
        await(new Check() {
            @Override
            public boolean done() {
                return tracked.contains(path);
            }
        });
    }

    /**
     * Records each callback as a word: success, ready, error &lt;code&gt;, click, close, and the
     * image results of an own native ad.
     */
    static class Recorder implements QYBannerListener, QYInterstitialListener, QYNativeListenerExtend {

        final List<String> events = new CopyOnWriteArrayList<String>();

        @Override
        public void onAdSuccess() {
            events.add("success");
        }

        @Override
        public void onAdReady() {
            events.add("ready");
        }

        @Override
        public void onAdError(int errorCode, String msg) {
            events.add("error " + errorCode);
        }

        @Override
        public void onAdClick() {
            events.add("click");
        }

        @Override
        public void onAdClose() {
            events.add("close");
        }

        @Override
        public void onAdViewLoadSuccess(int type, WeakReference<List<Drawable>> drawables, List<String> loadedUrls, List<String> failedUrls) {
            List<String> loaded = new ArrayList<String>(loadedUrls);
            Collections.sort(loaded);
            events.add("images " + type + " loaded " + loaded + " failed " + failedUrls);
        }

        @Override
        public void onAdViewLoadFailed(int type, Drawable errorDrawable, List<String> failedUrls) {
            events.add("images " + type + " failed " + failedUrls);
        }
    }
}
