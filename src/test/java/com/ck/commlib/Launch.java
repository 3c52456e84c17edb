package com.ck.commlib;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app from its launcher for the tests, as the start command does.
 */
final class Launch {
    static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION};

    private Launch() {
    }

    /**
     * A new process: the config server is the given one, the stored ids are the given key/value
     * pairs, and the config singleton and the splash's counters start afresh.
     */
    static void newProcess(MockWebServer configServer, String... storedIds) throws Exception {
        System.setProperty("ck.config.host", "http://" + configServer.getHostName() + ":" + configServer.getPort());
        SharedPreferences.Editor editor = app().getSharedPreferences("game_config", Context.MODE_PRIVATE).edit().clear();
        for (int i = 0; i < storedIds.length; i += 2) {
            editor.putString(storedIds[i], storedIds[i + 1]);
        }
        editor.commit();
        Field instance = ValretixConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        SplashActivity.splashAdErrorCount = 0;
        ValretixConfig.getInstance(app());
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The manifest's launcher activity, started; it has asked for the four permissions. */
    static SplashActivity splash() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertArrayEquals(PERMISSIONS, shadowOf(splash).getLastRequestedPermission().requestedPermissions);
        return splash;
    }

    /** Answers the permission prompt: each permission granted or denied as given. */
    static void answer(SplashActivity splash, int... results) {
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        for (int i = 0; i < results.length; i++) {
            if (results[i] == 0) {
                shadowOf(app()).grantPermissions(request.requestedPermissions[i]);
            }
        }
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** The splash, allowed, run until it starts MainActivity, which is started in turn. */
    static MainActivity toMain() {
        SplashActivity splash = splash();
        answer(splash, 0, 0, 0, 0);
        run(6000);
        Intent next = nextActivity(splash);
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** The activity the given one started last, passing over the system's permission prompt. */
    static Intent nextActivity(Activity activity) {
        Intent next;
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    /** Lets the main looper and the background threads run for that many milliseconds. */
    static void run(long millis) {
        for (long t = 0; t < millis; t += 100) {
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** What the game received through UnityPlayer.UnitySendMessage. */
    static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            messages.add(item.msg.replace("UnitySendMessage NativeCallReceiver.onNativeMsg ", ""));
        }
        return messages;
    }
}
