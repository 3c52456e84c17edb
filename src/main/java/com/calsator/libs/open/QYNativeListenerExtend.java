package com.calsator.libs.open;

import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * A QYNativeListener that also gets the images of a QYNativeAdOwn once all of an ad's images have
 * finished; type is the ad's styleType.
 */
public interface QYNativeListenerExtend extends QYNativeListener {

    /**
     * At least one image loaded: the loaded drawables and their URLs, and the URLs that failed.
     */
    void onAdViewLoadSuccess(int type, WeakReference<List<Drawable>> drawables, List<String> loadedUrls, List<String> failedUrls);

    /**
     * Every image failed.
     */
    void onAdViewLoadFailed(int type, Drawable errorDrawable, List<String> failedUrls);
}
