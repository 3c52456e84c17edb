/*
 * Plain stand-in for the Pangle ad SDK (an ad service not in the project): a full-screen draw video
 * ad. Its placeholder plays no video, so the video settings have nothing to act on.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;

public class TTDrawFeedAd extends TTNativeAd {

    public interface DrawVideoListener {
        void onClickRetry();

        void onClick();
    }

    /**
     * Image mode 15: a vertical video.
     */
    TTDrawFeedAd(Context context, AdSlot slot, int index) {
        super(context, slot, index, "draw video", 15, Color.rgb(191, 54, 12));
    }

    public void setActivityForDownloadApp(Activity activity) {
    }

    public void setCanInterruptVideoPlay(boolean canInterruptVideoPlay) {
    }

    public void setDrawVideoListener(DrawVideoListener listener) {
    }
}
