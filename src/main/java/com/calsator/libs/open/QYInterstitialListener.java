package com.calsator.libs.open;

/**
 * What QYInterstitialAd tells its caller.
 */
public interface QYInterstitialListener {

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
