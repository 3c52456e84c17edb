package com.valretix.room_gdt.platform.thirdparty;

import android.content.Context;

/**
 * Tells whether the GDT SDK is packaged with the app.
 */
public class GDTAdHolder {

    /**
     * True when the GDT SDK's ad classes load, through the context's class loader when one is
     * given.
     */
    public static boolean isSDKIncluded(Context context) {
        ClassLoader loader = context != null ? context.getClassLoader() : GDTAdHolder.class.getClassLoader();
        try {
            Class.forName("com.qq.e.ads.splash.SplashAD", false, loader);
            Class.forName("com.qq.e.ads.rewardvideo.RewardVideoAD", false, loader);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
