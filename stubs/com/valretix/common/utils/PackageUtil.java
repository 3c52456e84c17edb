/*
 * Plain stand-in for the Valretix mediation SDK (an ad service not in the project): its package
 * helper.
 */
package com.valretix.common.utils;

import android.content.Context;

public final class PackageUtil {

    private PackageUtil() {
    }

    /**
     * The application's label, as the manifest gives it.
     */
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
