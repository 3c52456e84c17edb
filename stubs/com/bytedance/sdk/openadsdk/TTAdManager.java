/*
 * Plain stand-in for the Pangle ad SDK (an ad service not in the project): the manager an init gives.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
