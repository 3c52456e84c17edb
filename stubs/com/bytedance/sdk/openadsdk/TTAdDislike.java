/*
 * Plain stand-in for the Pangle ad SDK (an ad service not in the project): the dislike choice of a banner.
 */
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {

    interface DislikeInteractionCallback {
        void onSelected(int position, String value);

        void onCancel();
    }
}
