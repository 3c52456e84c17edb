/*
 * Plain stand-in for the Pangle ad SDK (an ad service not in the project): its init entry. An empty
 * app id gives no manager.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.text.TextUtils;

public class TTAdSdk {

    public static TTAdManager init(Context context, String appId, String appName) {
        return TextUtils.isEmpty(appId) ? null : new TTAdManager();
    }
}
