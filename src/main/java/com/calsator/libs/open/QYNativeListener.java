package com.calsator.libs.open;

/**
 * What a native ad (QYNativeAd, QYNativeAdOwn) tells its caller.
 */
public interface QYNativeListener {

    /**
     * The ad has been fetched; showAd may be called.
     */
    void onAdSuccess();

    /**
     * The ad is on screen.
     */
    void onAdReady();

    void onAdError(int errorCode, String msg);

    void onAdClick();

    void onAdClose();
}
