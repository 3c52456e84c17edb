/*
 * Plain stand-in for the Valretix mediation SDK (an ad service not in the project): the splash ad.
 * As the real SDK would, it hands the request to the project's GDT splash adapter, with the block
 * id as both the third-party and our block id, and shows the ad once it is ready.
 */
package com.valretix;

import android.app.Activity;
import android.view.ViewGroup;

import com.valretix.common.utils.LogUtil;
import com.valretix.listener.SplashAdListener;
import com.valretix.room_gdt.platform.splash.GDTSplash;

public class ValretixSplashAd {

    private static final String TAG = "ValretixAds_Splash";

    private final GDTSplash mSplash = new GDTSplash();

    public ValretixSplashAd(Activity activity, final ViewGroup container, final String blockId,
                            final IValretixAdsListener listener) {
        if (!mSplash.isSDKIncluded()) {
            listener.onAdsFailure(blockId, ValretixAdsError.CONFIG_ERROR, "The GDT SDK is not included.");
            return;
        }
        mSplash.setAdContainer(container);
        mSplash.preload(activity, ValreTixAdSDK.getAppKey(), null, blockId, blockId, new SplashAdListener() {
            @Override
            public void onAdsReady(String ourBlockId) {
                listener.onAdsReady(ourBlockId);
                mSplash.show(container, blockId, ourBlockId);
            }

            @Override
            public void onAdsPresent(String ourBlockId) {
                listener.onAdsPresent(ourBlockId);
            }

            @Override
            public void onAdsClick(String ourBlockId) {
                listener.onAdsClick(ourBlockId);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                LogUtil.v(TAG, "onTick " + millisUntilFinished);
            }

            @Override
            public void onAdsDismissed(String ourBlockId, int reason) {
                listener.onAdsDismissed(ourBlockId, reason == 0
                        ? ValreTixAdSDK.FinishState.COMPLETED : ValreTixAdSDK.FinishState.FAILED);
            }

            @Override
            public void onAdsFailure(String ourBlockId, int code, String message) {
                listener.onAdsFailure(ourBlockId, ValretixAdsError.fromCode(code), message);
            }
        });
    }
}
