/*
 * Plain stand-in for the Pangle ad SDK (an ad service not in the project): an image of an ad.
 */
package com.bytedance.sdk.openadsdk;

public class TTImage {

    private final String mImageUrl;

    public TTImage(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public String getImageUrl() {
        return mImageUrl;
    }
}
