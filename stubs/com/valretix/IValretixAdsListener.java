/*
 * Plain stand-in for the Valretix mediation SDK (an ad service not in the project): what a splash
 * ad tells the app.
 */
package com.valretix;

public interface IValretixAdsListener {

    void onAdsReady(String adsId);

    void onAdsPresent(String adsId);

    void onAdsClick(String adsId);

    void onAdsDismissed(String adsId, ValreTixAdSDK.FinishState finishState);

    void onAdsFailure(String adsId, ValretixAdsError error, String message);
}
