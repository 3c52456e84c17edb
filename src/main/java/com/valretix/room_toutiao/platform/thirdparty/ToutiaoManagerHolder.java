package com.valretix.room_toutiao.platform.thirdparty;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * Holds the one Pangle (Toutiao) ad manager of the app.
 */
public class ToutiaoManagerHolder {

    private static TTAdManager sTTAdManager;

    /**
     * Initialises the SDK on the first call that can, and returns its manager from then on; null
     * while the SDK is missing or has not been initialised (an empty app key).
     */
    public static synchronized TTAdManager getInstance(String appKey, String appName, Context context) {
        if (sTTAdManager == null && isSDKIncluded()) {
            sTTAdManager = TTAdSdk.init(context, appKey, appName);
        }
        return sTTAdManager;
    }

    /**
     * True when the Pangle SDK's classes load.
     */
    public static boolean isSDKIncluded() {
        try {
            Class.forName("com.bytedance.sdk.openadsdk.TTAdSdk", false, ToutiaoManagerHolder.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
