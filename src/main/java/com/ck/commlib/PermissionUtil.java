package com.ck.commlib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public final class PermissionUtil {
    /**
     * Same code that SplashActivity.onActivityResult checks.
     */
    private static final int SETTING_ACTIVITY_REQUEST_CODE = 1002;

    private PermissionUtil() {
    }

    /**
     * Opens this app's page in the system settings, where the user can grant permissions.
     */
    public static void gotoPermission(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, SETTING_ACTIVITY_REQUEST_CODE);
    }
}
