/*
 * Plain stand-in for the Valretix mediation SDK (an ad service not in the project): what a splash
 * adapter tells the host.
 */
package com.valretix.listener;

public interface SplashAdListener {

    void onAdsReady(String ourBlockId);

    void onAdsPresent(String ourBlockId);

    void onAdsClick(String ourBlockId);

    void onTick(long millisUntilFinished);

    /**
     * @param reason 0 after the ad ran its course, 2 when it could not be shown
     */
    void onAdsDismissed(String ourBlockId, int reason);

    void onAdsFailure(String ourBlockId, int code, String message);
}
