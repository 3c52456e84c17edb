/*
 * Plain stand-in for the KuaiShou ad SDK (an ad service not in the project): an image of an ad.
 */
package com.kwad.sdk.nativead;

public class KsImage {

    private final String mImageUrl;

    public KsImage(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public String getImageUrl() {
        return mImageUrl;
    }
}
