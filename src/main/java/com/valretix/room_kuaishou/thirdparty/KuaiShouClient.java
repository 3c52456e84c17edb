package com.valretix.room_kuaishou.thirdparty;

import android.content.Context;

import com.kwad.sdk.KsAdSDK;

/**
 * Initialises the KuaiShou SDK once for the app.
 */
public class KuaiShouClient {

    private static boolean sInitialized = false;

    /**
     * The first call with a usable app id initialises the SDK; later calls do nothing.
     */
    public static synchronized void initSDK(Context context, String appId) {
        if (!sInitialized) {
            sInitialized = KsAdSDK.init(context, appId);
        }
    }
}
