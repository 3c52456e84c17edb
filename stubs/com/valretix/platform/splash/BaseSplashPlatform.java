/*
 * Plain stand-in for the Valretix mediation SDK (an ad service not in the project): the base of a
 * splash adapter.
 */
package com.valretix.platform.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.valretix.listener.SplashAdListener;

public abstract class BaseSplashPlatform {

    protected ViewGroup mAdContainer;
    protected View mSkipView;
    /**
     * The stand-in has no price levels, so this stays 0 and reports carry the plain DSP name.
     */
    protected int platformPriceLevel;

    /**
     * Set by the host before preload: where the ad is shown.
     */
    public void setAdContainer(ViewGroup adContainer) {
        mAdContainer = adContainer;
    }

    public void setSkipView(View skipView) {
        mSkipView = skipView;
    }

    public abstract boolean isSDKIncluded();

    public abstract int getStatusCode(String ourBlockId);

    public abstract void reportCloseSplashAd();

    public abstract void preload(Activity activity, String appKey, String appSecret, String blockId,
                                 String ourBlockId, SplashAdListener listener);

    public abstract void show(ViewGroup container, String blockId, String ourBlockId);

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onDestroy();
}
