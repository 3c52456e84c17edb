/*
 * Plain stand-in for the Valretix mediation SDK (an ad service not in the project): the banner.
 * As the real SDK would, it hands the request to the project's Toutiao banner adapter, with the
 * app key kept by init and the slot's block id, and turns the adapter's life cycle into the
 * app's callbacks. An error's code is the life cycle status (12 load failed, 14 show failed).
 */
package com.valretix;

import android.app.Activity;
import android.view.ViewGroup;

import com.valretix.ads.api.AdSlot;
import com.valretix.platform.banner.BaseBannerPlatform;
import com.valretix.room_toutiao.platform.banner.ToutiaoBanner;

public class ValretixBannerAd {

    private final Activity mActivity;
    private final String mBlockId;
    private final ToutiaoBanner mBanner = new ToutiaoBanner();
    private ViewGroup mContainer;
    private AdLoadListener mLoadListener;
    private AdInteractionListener mInteractionListener;

    public interface AdLoadListener {

        void onAdLoaded(String blockId);

        void onAdLoadFailed(String blockId, int errorCode, String errorMsg);
    }

    public interface AdInteractionListener {

        void onAdClicked(String blockId);

        void onAdDisplay(String blockId);

        void onAdClose(String blockId);

        void onAdError(String blockId, int errorCode, String message);
    }

    private ValretixBannerAd(Activity activity, AdSlot adSlot) {
        mActivity = activity;
        mBlockId = adSlot.getBlockId();
        mBanner.setup(ValreTixAdSDK.getAppKey(), mBlockId, mBlockId, adSlot.isShowCloseButton(),
                new BaseBannerPlatform.LifeCycleListener() {
                    @Override
                    public void onLifeCycleChanged(int status, String message) {
                        onStatus(status, message);
                    }

                    @Override
                    public void onClick() {
                        if (mInteractionListener != null) {
                            mInteractionListener.onAdClicked(mBlockId);
                        }
                    }
                });
    }

    public static ValretixBannerAd create(Activity activity, AdSlot adSlot) {
        return new ValretixBannerAd(activity, adSlot);
    }

    public void loadAd(AdLoadListener listener) {
        mLoadListener = listener;
        if (!mBanner.isSDKIncluded()) {
            listener.onAdLoadFailed(mBlockId, ValretixAdsError.CONFIG_ERROR.getCode(), "The Toutiao SDK is not included.");
            return;
        }
        mBanner.load(mActivity);
    }

    public void showAd(ViewGroup container, AdInteractionListener listener) {
        mContainer = container;
        mInteractionListener = listener;
        mBanner.show(container, mActivity);
    }

    /**
     * Takes the banner out of its container; the app hears nothing more of it.
     */
    public void destroy() {
        mLoadListener = null;
        mInteractionListener = null;
        if (mContainer != null) {
            mContainer.removeAllViews();
        }
    }

    private void onStatus(int status, String message) {
        AdLoadListener loadListener = mLoadListener;
        AdInteractionListener interactionListener = mInteractionListener;
        if (status == 11 && loadListener != null) {
            loadListener.onAdLoaded(mBlockId);
        } else if (status == 12 && loadListener != null) {
            loadListener.onAdLoadFailed(mBlockId, status, message);
        } else if (status == 13 && interactionListener != null) {
            interactionListener.onAdDisplay(mBlockId);
        } else if (status == 14 && interactionListener != null) {
            interactionListener.onAdError(mBlockId, status, message);
        } else if (status == 16 && interactionListener != null) {
            interactionListener.onAdClose(mBlockId);
        }
    }
}
