/*
 * Plain stand-in for the GDT ad SDK (an ad service not in the project): its init entry. The
 * stand-in's ads are served only after an init with a non-empty app id.
 */
package com.qq.e.comm;

import android.content.Context;
import android.text.TextUtils;

public class GDTAdSdk {

    private static String sAppId;

    /**
     * Returns whether the SDK is initialised; an empty app id leaves it uninitialised.
     */
    public static synchronized boolean init(Context context, String appId) {
        if (!TextUtils.isEmpty(appId)) {
            sAppId = appId;
        }
        return sAppId != null;
    }

    public static synchronized boolean isInitialized() {
        return sAppId != null;
    }
}
