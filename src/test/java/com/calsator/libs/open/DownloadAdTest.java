/*
 * Follows a GDT download ad from the click to the saved file. AdServer answers the ad JSON. The
 * click URL answers with JSON that names the download URL, the APK name and the file's MD5, and
 * /app.apk serves the bytes. A click on the native ad's layout is expected to start MediaService.
 * The test then runs that service with the intent it captured and checks the saved file and the
 * reports the server tracked.
 */
package com.calsator.libs.open;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.FrameLayout;

import com.calsator.libs.R;
import com.calsator.libs.service.MediaService;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A GDT download ad: its click URL answers with the download link, and the service downloads. */
@RunWith(RobolectricTestRunner.class)
public class DownloadAdTest {

    private AdServer server;

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void gdtClickUrlGivesTheDownloadLinkAndTheServiceDownloadsAndReports() throws Exception {
        server = new AdServer();
        byte[] apk = "PK apk bytes".getBytes(StandardCharsets.UTF_8);
        // Hex MD5 of the bytes, padded to 32 digits because BigInteger drops leading zeros; it is
        // handed out beside the download URL.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk)));
        server.answers.put("/app.apk", apk);
        server.answers.put("/gdt-click", ("{\"downloadUrl\":\"" + server.url("/app.apk") + "\",\"apkName\":\"puzzle.apk\","
                + "\"md5\":\"" + md5 + "\"}").getBytes(StandardCharsets.UTF_8));
        // __WIDTH__ in the click URL is expected to be filled in before the request; the tracked
        // /gdt-click?w=0 shows the value sent in this test.
        server.ads = "[{\"styleType\":7,\"platform\":\"gdt\",\"actionType\":2,\"imageUrls\":[\"" + server.url("/img-gdt.png") + "\"],"
                + "\"actionUrls\":[\"" + server.url("/gdt-click?w=__WIDTH__") + "\"],"
                + "\"downloadStartUrls\":[\"" + server.url("/download-start") + "\"],"
                + "\"downloadFinishUrls\":[\"" + server.url("/download-finish") + "\"]}]";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        QYNativeAd ad = new QYNativeAd(activity, "native-gdt", "key-1", server.listener);
        ad.loadAd();
        server.awaitEvent("success");
        ad.showAd(container);

        // The click leads to a request on another thread, so the service start has to be awaited
        // rather than checked at once.
        container.findViewById(R.id.layout_main).performClick();
        final Application app = RuntimeEnvironment.getApplication();
        AdServer.await(new AdServer.Check() {
            @Override
            public boolean done() {
                // peek leaves the intent queued, so getNextStartedService below still returns it.
                return shadowOf(app).peekNextStartedService() != null;
            }
        });
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(MediaService.class.getName(), download.getComponent().getClassName());

        // Robolectric only records service starts, so the test builds MediaService with the
        // captured intent and handles it on this thread.
        Robolectric.buildIntentService(MediaService.class, download).create().handleIntent();
        server.awaitTracked("/download-finish");
        // The file is named after apkName from the click answer, not after the download URL's
        // path, and sits in the app's external Downloads directory.
        File file = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "puzzle.apk");
        assertEquals("PK apk bytes", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // Sorted, so the order is alphabetical, not the order of the requests.
        assertEquals("[/app.apk, /download-finish, /download-start, /gdt-click?w=0]", server.tracked());
    }
}
