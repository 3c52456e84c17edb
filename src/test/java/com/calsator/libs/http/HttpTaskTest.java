/*
 * Drives HttpExecutor against a MockWebServer on this machine and checks both what reaches the
 * server and what reaches the HttpCallback. Each step queues a response, calls execute, reads the
 * recorded request from the server, then awaitResult idles the main looper until the callback has
 * written result. The callback also writes whether it ran on the main thread. result is reset to
 * null between calls, because awaitResult stops at the first non-null value.
 */
package com.calsator.libs.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Requests through HttpExecutor/HttpTask to a server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class HttpTaskTest {

    private MockWebServer server;
    /**
     * Written only by the callback, and cleared by the tests; null means no answer has arrived
     * yet.
     */
    private String result;

    private final HttpCallback callback = new HttpCallback() {
        @Override
        public void onSuccess(String response) {
            result = "success " + response + onMain();
        }

        @Override
        public void onError(String message) {
            result = "error " + message + onMain();
        }
    };

    private static String onMain() {
        return Looper.myLooper() == Looper.getMainLooper() ? " @main" : " @other";
    }

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Runs the main looper until the pool thread's result has been handed over. */
    private String awaitResult() throws Exception {
        // At most 500 rounds of 10 ms, about 5 s; after that it returns whatever result holds,
        // possibly null, so a callback that never comes fails the assert instead of hanging.
        for (int i = 0; i < 500 && result == null; i++) {
            Thread.sleep(10);
            // Idling runs what the pool thread posted to the main looper, so the callback runs
            // here, on main.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result;
    }

    private static HttpRequest request(String url, String method) {
        HttpRequest request = new HttpRequest();
        request.url = url;
        request.method = method;
        // Each request carries this header so the tests can check that headers reach the server.
        request.headers = Collections.singletonMap("X-Slot", "banner-1");
        return request;
    }

    @Test
    public void getAndPostReachTheServerAndTheBodyComesBackOnMain() throws Exception {
        // The body has a newline between its items and the expected result has none, so the lines
        // are expected to be joined with nothing between them.
        server.enqueue(new MockResponse().setBody("[\"a\",\n\"b\"]"));
        HttpExecutor.getInstance().execute(request(server.url("/ads?p=1").toString(), "GET"), callback);
        // takeRequest waits up to 5 s for the request, so this check does not race the pool
        // thread.
        RecordedRequest get = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("GET /ads?p=1 banner-1", get.getMethod() + " " + get.getPath() + " " + get.getHeader("X-Slot"));
        assertEquals("success [\"a\",\"b\"] @main", awaitResult());

        // Cleared so that awaitResult waits for the POST's answer and not the GET's.
        result = null;
        server.enqueue(new MockResponse().setBody("ok"));
        HttpRequest post = request(server.url("/report").toString(), "POST");
        // With contentType and body set, the POST is expected to send them as the Content-Type
        // header and the request body.
        post.contentType = "application/json";
        post.body = "{\"id\":7}";
        HttpExecutor.getInstance().execute(post, callback);
        RecordedRequest sent = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST application/json banner-1 {\"id\":7}", sent.getMethod() + " " + sent.getHeader("Content-Type")
                + " " + sent.getHeader("X-Slot") + " " + sent.getBody().readUtf8());
        assertEquals("success ok @main", awaitResult());
    }

    @Test
    public void otherCodesAndBadUrlsGoToOnErrorOnMain() throws Exception {
        // A 204 is treated as a failure, reported with the code text rather than as a success with
        // an empty body.
        server.enqueue(new MockResponse().setResponseCode(204));
        HttpExecutor.getInstance().execute(request(server.url("/empty").toString(), "GET"), callback);
        assertEquals("error 错误代码:204 @main", awaitResult());

        result = null;
        // A 500 that has a body is expected to pass that body as the error message instead of the
        // code text.
        server.enqueue(new MockResponse().setResponseCode(500).setBody("down"));
        HttpExecutor.getInstance().execute(request(server.url("/fail").toString(), "GET"), callback);
        assertNotNull(server.takeRequest(5, TimeUnit.SECONDS));
        assertEquals("error down @main", awaitResult());

        result = null;
        server.enqueue(new MockResponse().setResponseCode(404));
        HttpExecutor.getInstance().execute(request(server.url("/gone").toString(), "GET"), callback);
        assertEquals("error 错误代码:404 @main", awaitResult());

        result = null;
        // A URL with no scheme fails before any request is made; the test expects java.net.URL's
        // MalformedURLException message to be passed to onError.
        HttpExecutor.getInstance().execute(request("no-scheme/ad", "GET"), callback);
        assertEquals("error no protocol: no-scheme/ad @main", awaitResult());

        result = null;
        // An empty URL is expected to be refused with the executor's own fixed message, still
        // delivered on main.
        HttpExecutor.getInstance().execute(request("", "GET"), callback);
        assertEquals("error 验证失败 @main", awaitResult());
    }
}
