/*
 * Checks VideoBean parsing and the tracking that VideoReportEvent and AdvertReporter send for it.
 * A MockWebServer on this machine answers every request with an empty 200 response, and the
 * tracking URLs in each ad JSON point at it. received() takes an expected number of requests, then
 * waits briefly for more, so a missing send and a doubled send both show up in its sorted result.
 * Tests therefore assert on request paths rather than on the reporters' inner state.
 */
package com.calsator.libs.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calsator.libs.bean.AdvertModel;
import com.calsator.libs.bean.VideoBean;
import com.calsator.libs.event.AdvertEvent;
import com.calsator.libs.eventbus.EventBus;
import com.calsator.libs.eventbus.EventCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The server's video ad JSON, parsed, then its tracking sent to a server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class VideoAdTrackingTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        // A dispatcher answers any number of requests, which a queue of enqueued responses would
        // not.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse();
            }
        });
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private String url(String path) {
        // Quoted, so the result drops straight into a JSON array.
        return "\"" + server.url(path) + "\"";
    }

    /** The paths the server got, in sorted order (the pool sends in parallel), then none more. */
    private String received(int count) throws Exception {
        List<String> paths = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            // Each expected request gets up to five seconds. A timeout is recorded as "missing"
            // rather than failing here, so one assertion shows every difference.
            RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
            paths.add(request == null ? "missing" : request.getMethod() + " " + request.getPath());
        }
        // A short extra wait catches any request beyond the count, which would mean an event was
        // sent twice.
        RecordedRequest extra = server.takeRequest(300, TimeUnit.MILLISECONDS);
        if (extra != null) {
            paths.add("extra " + extra.getPath());
        }
        Collections.sort(paths);
        return paths.toString();
    }

    @Test
    public void eachEventIsSentOnceUnlessRepeatable() throws Exception {
        // Numbers arrive as strings, and the second checkpoint's percent is written as 0.5; across
        // the progress calls below it still gives exactly one /p50 request.
        List<VideoBean> beans = VideoBean.parseList("[{\"videoDuration\":\"30\",\"videoWidth\":\"640\","
                + "\"isReportRepeatAble\":false,"
                + "\"reportVideoShowUrl\":[" + url("/show?d=__VIDEO_TIME__&w=__WIDTH__") + "],"
                + "\"reportVideoInterruptUrl\":[" + url("/midclose") + "],"
                + "\"videoCheckPointList\":[{\"percent\":25,\"urls\":[" + url("/p25") + "]},"
                + "{\"percent\":0.5,\"urls\":[" + url("/p50") + "]}]},"
                + "{\"reportVideoStartUrl\":[" + url("/start") + "]}]");
        VideoBean once = beans.get(0);
        VideoReportEvent report = new VideoReportEvent();
        report.reportShow(once);
        // Each event is sent twice, and with isReportRepeatAble false the repeat is dropped. Eight
        // calls in all give four requests, and progress 75 matches no checkpoint.
        report.reportShow(once);
        report.reportMidClose(once);
        report.reportMidClose(once);
        report.reportProgress(once, 25);
        report.reportProgress(once, 25);
        report.reportProgress(once, 50);
        report.reportProgress(once, 75);
        // __VIDEO_TIME__ and __WIDTH__ are filled from videoDuration 30 and videoWidth 640.
        assertEquals("[GET /midclose, GET /p25, GET /p50, GET /show?d=30&w=640]", received(4));

        // isReportRepeatAble is absent from the second ad, so it defaults to true.
        VideoBean repeat = beans.get(1);
        report.reportPlayStart(repeat);
        report.reportPlayStart(repeat);
        assertEquals("[GET /start, GET /start]", received(2));
    }

    @Test
    public void parseListRejectsAnythingButAnArrayOfObjects() {
        // An empty array, a bare object, and an array holding a non-object all give null rather
        // than a partial list.
        assertNull(VideoBean.parseList("[]"));
        assertNull(VideoBean.parseList("{\"title\":\"a\"}"));
        assertNull(VideoBean.parseList("[{\"title\":\"a\"}, 1]"));
    }

    @Test
    public void advertReporterCallsTheBeansReportEventAndPostsOnTheBus() throws Exception {
        VideoBean bean = VideoBean.parseList("[{\"fileUrl\":\"http://files.invalid/app.apk\",\"isReportRepeatAble\":false,"
                + "\"reportDownBeginLoadUrl\":[" + url("/downloadStart") + "],\"reportDownloadCompleteUrl\":["
                + url("/downloadFinish") + "],\"reportInstallBeginLoadUrl\":[" + url("/installStart") + "]}]").get(0);
        // The model gets its own VideoReportEvent, which AdvertReporter calls to send the bean's
        // URLs.
        AdvertModel model = bean.toAdvertModel(new VideoReportEvent());
        final List<String> events = new ArrayList<String>();
        EventCallback subscriber = new EventCallback() {
            public void onAdvert(AdvertEvent event) {
                // Records each bus event as type:progress.
                events.add(event.getType() + ":" + event.getProgress());
            }
        };
        EventBus.getInstance().register(subscriber);

        AdvertReporter.reportDownloadStart(model);
        AdvertReporter.reportDownloadFinish(model);
        AdvertReporter.reportInstallStart(model);
        AdvertReporter.reportShow(model);
        AdvertReporter.reportProgress(model, 40);
        // The main looper is drained so that posted events reach the subscriber before it is
        // removed and the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        EventBus.getInstance().unregister(subscriber);

        // Five bus events but only three requests: the bean has URLs for download start, download
        // finish and install start, and none for show or progress.
        assertEquals("[6:0, 5:0, 7:0, 3:0, 8:40]", events.toString());
        assertEquals("[GET /downloadFinish, GET /downloadStart, GET /installStart]", received(3));
        assertEquals(4, model.dataType);
        // The model's url is taken from the bean's fileUrl.
        assertEquals("http://files.invalid/app.apk", model.url);
    }
}
