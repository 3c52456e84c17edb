/*
 * Plain stand-in for the Pangle ad SDK (an ad service not in the project): a feed ad.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;

public class TTFeedAd extends TTNativeAd {

    /**
     * Image mode 3: one large image.
     */
    TTFeedAd(Context context, AdSlot slot, int index) {
        super(context, slot, index, "feed", 3, Color.rgb(230, 81, 0));
    }
}
