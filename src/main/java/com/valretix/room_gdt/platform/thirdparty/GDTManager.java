package com.valretix.room_gdt.platform.thirdparty;

import android.content.Context;

import com.qq.e.comm.GDTAdSdk;

/**
 * Initialises the GDT SDK once for the app.
 */
public class GDTManager {

    private static boolean sInitialized = false;

    /**
     * The first call with a usable app id initialises the SDK; later calls do nothing.
     */
    public static synchronized void init(Context context, String appId) {
        if (!sInitialized) {
            sInitialized = GDTAdSdk.init(context, appId);
        }
    }
}
