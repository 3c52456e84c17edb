package com.calsator.libs.open;

/**
 * What a banner (QYBannerAd, AdBannerView) tells its caller.
 */
public interface QYBannerListener {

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
