package com.ck.commlib.host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way Android does, with Robolectric as its host: the application from the
 * manifest, then its launcher activity; the permission prompt is answered as a user who allows,
 * and the main looper runs until the splash hands over to the next activity. The remote config
 * server is a MockWebServer on this machine. The arguments, if any, are the game's calls on
 * MainActivity, made as Unity's scripts would: "method" or "method:arg1,arg2".
 *
 * mvn -q test-compile exec:exec@start [-Dgame.calls="isRewardVideoReady showRewardVideo:f1"]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static void main(String[] args) throws Exception {
        MockWebServer configServer = new MockWebServer();
        configServer.enqueue(new MockResponse().setBody("{\"valretix_appKey\":\"app-1\","
                + "\"valretix_POS_ID_SPLASH\":\"splash-1\",\"valretix_POS_ID_REWARD_VIDEO\":\"video-1\","
                + "\"valretix_POS_ID_INTERSTITIAL\":\"inter-1\",\"valretix_POS_ID_BANNER\":\"banner-1\"}"));
        configServer.start();
        System.setProperty("ck.config.host", "http://" + configServer.getHostName() + ":" + configServer.getPort());
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        configServer.shutdown();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        say("application " + app.getClass().getName() + " created");

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = launch(launch);
        ShadowActivity.PermissionsRequest prompt = shadowOf(splash).getLastRequestedPermission();
        if (prompt != null) {
            say("permission prompt " + Arrays.toString(prompt.requestedPermissions) + ": allowed");
            shadowOf(app).grantPermissions(prompt.requestedPermissions);
            int[] granted = new int[prompt.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            splash.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions, granted);
        }
        Intent next = null;
        for (int i = 0; i < 300 && next == null; i++) {
            run(100);
            next = shadowOf(splash).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                next = null; // the system's permission prompt, answered above
            }
        }
        if (next == null) {
            throw new AssertionError("the splash started no activity");
        }
        Activity main = launch(next);
        run(1000);
        say(splash.getClass().getSimpleName() + (splash.isFinishing() ? " finished" : " still open"));

        String calls = System.getProperty("game.calls", "").trim();
        for (String call : calls.isEmpty() ? new String[0] : calls.split("\\s+")) {
            gameCall(main, call);
            run(8000);
        }
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        say("start activity " + cls.getName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Calls a public method of the game's activity the way Unity does, converting int arguments. */
    private static void gameCall(Activity activity, String call) throws Exception {
        String[] parts = call.split(":", 2);
        String[] args = parts.length > 1 ? parts[1].split(",", -1) : new String[0];
        for (Method m : activity.getClass().getMethods()) {
            if (!m.getName().equals(parts[0]) || m.getParameterTypes().length != args.length) {
                continue;
            }
            Object[] values = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                values[i] = m.getParameterTypes()[i] == int.class ? (Object) Integer.parseInt(args[i]) : args[i];
            }
            say("game calls " + call + " -> " + m.invoke(activity, values));
            return;
        }
        throw new IllegalArgumentException("no game method " + call);
    }

    /** Lets the main looper and the background threads run for that many milliseconds. */
    private static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void say(String what) {
        System.out.println(">> " + what);
    }
}
