/*
 * Wraps the GDT SplashAD SDK behind BaseSplashPlatform so the ad framework can preload a splash ad
 * and show it later. preload checks its arguments, initialises GDTManager, sets the status to 1
 * and then, on the main looper, builds a SplashAD that only fetches. The SDK callbacks in
 * adListener move the status to 2 on load or 4 on failure, and forward each event to the
 * registered SplashAdListener. show must come after onADLoaded: it displays the ad only when the
 * status is 2, and otherwise reports a dismissal. Lifecycle steps are also sent to ReportHelper as
 * event codes.
 */
package com.valretix.room_gdt.platform.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.core.ClientProperties;
import com.valretix.listener.SplashAdListener;
import com.valretix.platform.splash.BaseSplashPlatform;
import com.valretix.plugins.factory.IChannel;
import com.valretix.room_gdt.platform.thirdparty.GDTAdHolder;
import com.valretix.room_gdt.platform.thirdparty.GDTManager;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

/**
 * 类描述：GDT开屏广告
 */
@IChannel(key = "GDT", type = "Splash")
public class GDTSplash extends BaseSplashPlatform {

    private static final String TAG = "ValretixAds_GDTSplash";
    private static final String NAME = "GDT";
    private static final String VERSION = "4.211.1081";
    private static final int DELAY_TIMEOUT = 0;

    /**
     * Status values used here are 0 before any preload, 1 while a request is in flight, 2 after
     * onADLoaded and 4 after any failure. The field is shared by getStatusCode and show.
     */
    private int mStatusCode = 0;

    private Activity mActivity;
    private String mAppKey = "";
    private String mThirdBlockId = "", mOurBlockId = "";


    /**
     * Creating SplashAD, calling showAd and changing the skip view are all posted to this
     * main-thread handler, whatever thread the caller is on.
     */
    private Handler mUIHandler = new Handler(Looper.getMainLooper());
    private SplashAD mGDTSplashAD;

    private SplashAdListener mSplashAdListener;

    /*===============================重写 BasePlatform 方法========================*/
    @Override
    public boolean isSDKIncluded() {
        return GDTAdHolder.isSDKIncluded(ClientProperties.sApplicationContext);
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        // The ourBlockId argument is ignored, so an instance reports one status for whichever
        // block it last preloaded.
        return mStatusCode;
    }

    @Override
    public void reportCloseSplashAd() {
        reportEvent("07");
    }

    @Override
    public void setSkipView(final View skipView) {
        super.setSkipView(skipView);
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only a GONE skip view is changed. INVISIBLE keeps its layout space while it
                // stays hidden, and onADPresent later makes it VISIBLE.
                if (skipView != null && skipView.getVisibility() == View.GONE) {
                    skipView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /*===============================重写 BaseSplashPlatform 方法========================*/


    @Override
    public void preload(Activity pActivity, String pAppKey, String pAppSecret, String pBlockId, String pOurBlockId, SplashAdListener pListener) {
        mSplashAdListener = pListener;
        // Stored before validation, so the field holds this call's id even when preload returns
        // early.
        mOurBlockId = pOurBlockId == null ? "" : pOurBlockId;
        LogUtil.i(TAG, "GDTSplash preload: " + "[appKey=" + pAppKey + ",thirdBlockId=" + pBlockId + "]");
        if (!isParamsLegal(pActivity, pAppKey, pBlockId, pOurBlockId)) {
            return;
        }

        // mAdContainer comes from the base class and is later passed to showAd. A missing
        // container fails the request before the SDK is initialised.
        if (mAdContainer == null) {
            callbackFailed(pOurBlockId, 10002, "Ad container is null. [The current activity may be destroyed.]");
            return;
        }
        GDTManager.init(pActivity.getApplicationContext(), pAppKey);   //GDT 初始化

        mActivity = pActivity;
        mAppKey = pAppKey;
        mThirdBlockId = pBlockId;
        mOurBlockId = pOurBlockId == null ? "" : pOurBlockId;
        // Status 1 stays in place until adListener moves it to 2 or 4.
        mStatusCode = 1;
        reportEvent("03");
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                // mSkipView is read when the runnable runs, not when preload is called. A skip
                // view set before the post executes therefore selects the constructor that takes
                // it.
                if (mSkipView != null) {
                    mGDTSplashAD = new SplashAD(mActivity, mSkipView, mThirdBlockId, adListener, DELAY_TIMEOUT);
                } else {
                    mGDTSplashAD = new SplashAD(mActivity, mThirdBlockId, adListener, DELAY_TIMEOUT);
                }
                // preLoad and fetchAdOnly load the ad without displaying it. Display is deferred
                // to show, which calls showAd.
                mGDTSplashAD.preLoad();
                mGDTSplashAD.fetchAdOnly();
            }
        });

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }

    /**
     * Checks run in order and only the first failure is reported, all with code 10002. For
     * example, a null activity with an empty appKey reports only "Activity is null".
     */
    private boolean isParamsLegal(Activity pActivity, String pAppKey, String pBlockId, String pOurBlockId) {
        if (pActivity == null) {
            callbackFailed(pOurBlockId, 10002, "Activity is null");
            return false;
        }

        if (TextUtils.isEmpty(pAppKey)) {
            callbackFailed(pOurBlockId, 10002, "appKey is null");
            return false;
        }

        if (TextUtils.isEmpty(pBlockId)) {
            callbackFailed(pOurBlockId, 10002, "thirdBlockId is null");
            return false;
        }
        // An empty ourBlockId is rejected as well, and that empty value is still passed to
        // callbackFailed.
        if (TextUtils.isEmpty(pOurBlockId)) {
            LogUtil.w(TAG, "The param ourBlockId is empty.");
            callbackFailed(pOurBlockId, 10002, "The param ourBlockId is error.");
            return false;
        }
        return true;
    }

    /**
     * 回调 onAdsFailure
     */
    private void callbackFailed(String pOurBlockId, int code, String message) {
        // Status 4 is set even when no listener is registered, so a later show is refused either
        // way.
        mStatusCode = 4;
        if (mSplashAdListener != null) {
            mSplashAdListener.onAdsFailure(pOurBlockId, code, message);
        }
    }

    private void reportEvent(String eventType) {
        // A platformPriceLevel of 3 gives dspId "GDT3", while 0 or a negative level gives plain
        // "GDT".
        String dspId = (platformPriceLevel <= 0) ? NAME : (NAME + platformPriceLevel);
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType(eventType)
                .setDspId(dspId)
                .setDspVersion(VERSION)
                .setBlockId(mOurBlockId);
        ReportHelper.getInstance().reportSplash(builder);
    }

    /*=========================================监听器====================================*/

    private SplashADListener adListener = new SplashADListener() {
        @Override
        public void onADDismissed() {
            LogUtil.d(TAG, "onADDismissed");
            reportEvent("07");
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsDismissed(mOurBlockId, 0);
            }
        }

        @Override
        public void onNoAD(AdError adError) {
            LogUtil.d(TAG, "onNoAD: " + adError.getErrorCode() + "   " + adError.getErrorMsg());
            // A failure from the SDK uses code 10001, which keeps it apart from the 10002
            // parameter errors.
            callbackFailed(mOurBlockId, 10001, "GDT, onNoAd errorMsg-->" + adError.getErrorMsg());
        }

        @Override
        public void onADPresent() {
            LogUtil.d(TAG, "onADPresent");
            reportEvent("05");
            if (mSkipView != null) {
                mSkipView.setVisibility(View.VISIBLE);
            }
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsPresent(mOurBlockId);
            }
        }

        @Override
        public void onADClicked() {
            LogUtil.d(TAG, "onADClicked");
            reportEvent("06");
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsClick(mOurBlockId);
            }
        }

        @Override
        public void onADTick(long l) {
            LogUtil.v(TAG, "onADTick: " + l);
            if (mSplashAdListener != null) {
                mSplashAdListener.onTick(l);
            }
        }

        @Override
        public void onADExposure() {
            LogUtil.d(TAG, "GDT splash ad on exposure.");
        }

        @Override
        public void onADLoaded(long l) {
            Log.d(TAG, "onADLoaded: " + l);
            // The status becomes 2 before onAdsReady runs, so a listener may call show from inside
            // that callback.
            mStatusCode = 2;
            reportEvent("04");
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsReady(mOurBlockId);
            }
        }
    };

    @Override
    public void show(ViewGroup pContainer, String blockId, final String ourBlockId) {
        // The pContainer and blockId arguments are unused, and the ad is shown in mAdContainer
        // from preload. Any status other than 2 ends with a dismissal code of 2.
        if (mStatusCode == 2) {
            Log.d(TAG, "show: ");
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mGDTSplashAD != null) {
                        mGDTSplashAD.showAd(mAdContainer);
                        reportEvent("14");
                    } else {
                        Log.e(TAG, "Unknown error: The splash AD object is null.");
                        if (mSplashAdListener != null) {
                            // This branch reports the ourBlockId argument, while the not-ready
                            // branch below reports mOurBlockId.
                            mSplashAdListener.onAdsDismissed(ourBlockId, 2);
                        }
                    }
                }
            });
        } else {
            LogUtil.w(TAG, "#show() method be called, but mStatusCode != STATUS_CODE_READY");
            // Setting status 4 makes later show calls fail too, until a new preload succeeds.
            mStatusCode = 4;
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsDismissed(mOurBlockId, 2);
            }
        }

    }
}
