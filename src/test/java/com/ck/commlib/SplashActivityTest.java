/*
 * Follows SplashActivity from a launcher start, through its permission prompt, to MainActivity,
 * using Launch to reset state and move time forward. The stored ids decide the path. Valid ids
 * show the splash ad and then move on, an empty splash id makes the ad fail until the splash moves
 * on, and an empty app id leaves no ad, so a ten-second wait moves on. A denied phone permission
 * holds the splash on a dialog that opens the app's settings. Progress is read from the next
 * started activity, from log tags and from ValretixConfig.initialized.
 */
package com.ck.commlib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static com.ck.commlib.Launch.answer;
import static com.ck.commlib.Launch.nextActivity;
import static com.ck.commlib.Launch.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Any result other than 0 in answer() leaves that permission ungranted.
     */
    private static final int DENIED = PackageManager.PERMISSION_DENIED;
    @Rule
    public final MockWebServer configServer = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        configServer.enqueue(new MockResponse().setResponseCode(404));
    }

    @Test
    public void launchAllowedShowsTheSplashAdThenMain() throws Exception {
        Launch.newProcess(configServer, "AppId", "app-7", "SplashAdId", "splash-7");
        SplashActivity splash = Launch.splash();
        answer(splash, 0, 0, 0, 0);
        run(1000);
        // The SDK initialises within a second of the grant, with the stored app key and splash id,
        // as the log shows.
        assertTrue(ValretixConfig.getInstance(splash).initialized());
        assertTrue(logged("ValretixAds_GDTSplash", "appKey=app-7,thirdBlockId=splash-7"));
        assertTrue(logged("SplashActivity", "onAdsPresent: splash-7"));
        assertEquals(View.GONE, splash.findViewById(R.id.splash_holder).getVisibility());
        assertTrue(((ViewGroup) splash.findViewById(R.id.container)).getChildCount() > 0);
        // While the ad is on screen, nothing has been started yet.
        assertNull(nextActivity(splash));

        // Five more seconds end the ad and start MainActivity, which then reports the splash ad as
        // a success.
        run(5000);
        Intent next = nextActivity(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(1, main.splashAdSuccess());
    }

    @Test
    public void splashAdFailingThreeTimesGoesOnToMain() throws Exception {
        Launch.newProcess(configServer, "SplashAdId", "");
        SplashActivity splash = Launch.splash();
        answer(splash, 0, 0, 0, 0);
        // At 1.5 s the splash is still waiting; by 2.5 s it has moved on, with the error counter
        // at 2.
        run(1500);
        assertNull(nextActivity(splash));
        run(1000);
        assertEquals(MainActivity.class.getName(), nextActivity(splash).getComponent().getClassName());
        assertEquals(2, SplashActivity.splashAdErrorCount);
    }

    @Test
    public void noAdWithinTenSecondsGoesOnToMain() throws Exception {
        Launch.newProcess(configServer, "AppId", "");
        SplashActivity splash = Launch.splash();
        answer(splash, 0, 0, 0, 0);
        // The cutoff falls between 9.9 and 10.1 s of looper time.
        run(9900);
        assertNull(nextActivity(splash));
        run(200);
        assertEquals(MainActivity.class.getName(), nextActivity(splash).getComponent().getClassName());
    }

    @Test
    public void phoneStateDeniedForGoodAsksToGoToSettings() throws Exception {
        Launch.newProcess(configServer);
        SplashActivity splash = Launch.splash();
        // Only the phone state permission is denied; the other three are granted.
        answer(splash, DENIED, 0, 0, 0);
        // Even past the ten-second cutoff nothing is started, and the SDK stays uninitialised
        // while the permission is missing.
        run(11000);
        assertNull(nextActivity(splash));
        assertFalse(ValretixConfig.getInstance(splash).initialized());

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(100);
        ShadowActivity.IntentForResult settings;
        // Skips started intents with neither a component nor data, such as the permission prompt,
        // to reach the settings intent.
        do {
            settings = shadowOf(splash).getNextStartedActivityForResult();
        } while (settings.intent.getComponent() == null && settings.intent.getData() == null);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:com.ck.commlib", settings.intent.getDataString());

        // Granted in the settings: back in the splash, the SDK starts.
        shadowOf(Launch.app()).grantPermissions(Launch.PERMISSIONS[0]);
        // Coming back from settings with the permission now granted lets the splash initialise the
        // SDK.
        shadowOf(splash).receiveResult(settings.intent, 0, null);
        run(500);
        assertTrue(ValretixConfig.getInstance(splash).initialized());
    }

    private static boolean logged(String tag, String text) {
        // Matches on a substring of any line logged under the tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
