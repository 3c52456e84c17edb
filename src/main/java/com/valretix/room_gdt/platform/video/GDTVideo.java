/*
 * Adapts a reward video SDK to the platform's video interface. preload validates its arguments,
 * then either answers at once from an ad that is cached, unshown and not near expiry, or creates a
 * RewardVideoAD (once per adapter) and calls loadAD. The SDK calls back into GDTListener, which
 * moves mStatusCode, reports events and forwards through WrapListener to the caller's listener.
 * show only proceeds after a load has reached onVideoCached, and runs showAD on the main thread.
 * isPlay, cleared by preload and set by show, decides whether an SDK error counts as a load or a
 * play failure.
 */
package com.valretix.room_gdt.platform.video;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.core.ClientProperties;
import com.valretix.listener.VideoEventListener;
import com.valretix.platform.core.LogMsgConstants;
import com.valretix.platform.video.BaseVideoPlatform;
import com.valretix.plugins.factory.IChannel;
import com.valretix.room_gdt.platform.thirdparty.GDTAdHolder;
import com.valretix.room_gdt.platform.thirdparty.GDTManager;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

/**
 * Adapter for the GDT reward video SDK.
 */
@IChannel(key = "GDT", type = "Video")
public class GDTVideo extends BaseVideoPlatform {

    private static final String TAG = "ValretixAds_" + GDTVideo.class.getSimpleName();

    /**
     * Margin in milliseconds before the expiry time at which the ad already counts as expired
     */
    private static final int DELTA = 1000;


    /**
     * Starts at 0; preload sets 1 before loading, onVideoCached sets 2, onADExpose sets 3, and
     * every failure path sets 4. show and the cache check in preload only proceed at 2.
     */
    private int mStatusCode = 0;
    /**
     * Assigned only in show; every report and listener callback uses it as the block id.
     */
    private String mOurBlockId = "";
    private WrapListener mWrapListener;
    /**
     * Set by show before any SDK call so that an onError arriving after show is handled as a play
     * failure rather than a load failure.
     */
    private boolean isPlay = false;
    /**
     * GDT SDK Provide an object for loading ad
     */
    private RewardVideoAD mRewardVideoAD;

    /**
     * Listener for the GDT SDK callbacks
     */
    private GDTListener mGDTListener;

    /**
     * Lets show post showAd to the main thread when it is called from another thread.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    @Override
    public String getPlatformName() {
        return "GDT";
    }

    @Override
    public int getStatusCode() {
        return mStatusCode;
    }

    @Override
    public void preload(final Activity activity, String appkey,
                        final String blockId, String appSecret, VideoEventListener listener) {
        LogUtil.i(TAG, "preload GDT : [appKey=" + appkey + ",blockId=" + blockId + "]");
        // Replaced on every preload; the single GDTListener reaches the caller through this field,
        // so callbacks always go to the listener of the latest preload.
        mWrapListener = new WrapListener(listener);
        isPlay = false;

        // Each invalid argument sets status 4 and fails without touching the SDK: a null activity
        // as INVALID_ARGUMENT, an empty appkey or blockId as CONFIG_ERROR.
        if (activity == null) {
            mStatusCode = 4;
            String logMsg = LogMsgConstants.getParameterEmptyLogger("activity");
            mWrapListener.onAdLoadFailed(mOurBlockId,
                    ValretixAdsError.INVALID_ARGUMENT, logMsg);
            return;
        }

        if (TextUtils.isEmpty(appkey)) {
            mStatusCode = 4;
            String logMsg = LogMsgConstants.getParameterEmptyLogger("appKey");
            mWrapListener.onAdLoadFailed(mOurBlockId,
                    ValretixAdsError.CONFIG_ERROR, logMsg);
            return;
        }
        if (TextUtils.isEmpty(blockId)) {
            mStatusCode = 4;
            String logMsg = LogMsgConstants.getParameterEmptyLogger("blockId");
            mWrapListener.onAdLoadFailed(mOurBlockId,
                    ValretixAdsError.CONFIG_ERROR, logMsg);
            return;
        }

        // If the resource is already in the cache, return directly
        if (mRewardVideoAD != null && mStatusCode == 2
                && !mRewardVideoAD.hasShown() && !isExpired()) {
            // Reports the same event code as onVideoCached, so a reused ad is reported like a
            // freshly cached one.
            reportEvent("04");
            mWrapListener.onAdLoaded(mOurBlockId);
            return;
        }
        mStatusCode = 1;
        reportEvent("03");
        // Initialisation runs on every path that reaches the SDK, before the ad object is created
        // or reloaded.
        GDTManager.init(activity.getApplicationContext(), appkey);
        try {
            // The ad object and its listener are created only on the first load; later preloads
            // call loadAD on the same object, so the blockId of that first call stays in use.
            if (mRewardVideoAD == null) {
                mGDTListener = new GDTListener();
                mRewardVideoAD = new RewardVideoAD(activity, blockId, mGDTListener);
            }
            mRewardVideoAD.loadAD();
        } catch (Throwable throwable) {
            mStatusCode = 4;
            mWrapListener.onAdLoadFailed(mOurBlockId,
                    ValretixAdsError.INTERNAL_ERROR, "Unknown error: " + throwable);
        }
    }

    /**
     * Counts the ad as expired DELTA ms before its expiry: with an expire timestamp of 50000, it
     * is expired from elapsedRealtime 49000 on. The comparison treats getExpireTimestamp as a
     * value on the elapsedRealtime clock; with no ad object it returns false.
     */
    private boolean isExpired() {
        boolean result = false;
        if (mRewardVideoAD == null) {
            LogUtil.w(TAG, "rewardVideo null");
        } else {
            if (SystemClock.elapsedRealtime() >= mRewardVideoAD.getExpireTimestamp() - DELTA) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public void show(Activity activity, String blockId, String ourBlockId) {
        isPlay = true;
        mOurBlockId = ourBlockId == null ? "" : ourBlockId;
        // A call before onVideoCached, or without an ad object, fails at once with onPlayFailed
        // followed by onUnlockPlatform(2).
        if (mStatusCode != 2 || mRewardVideoAD == null) {
            LogUtil.w(TAG, "call show() but not ready");
            mWrapListener.onPlayFailed(mOurBlockId);
            mWrapListener.onUnlockPlatform(2);
            return;
        }
        if (Looper.getMainLooper() == Looper.myLooper()) {
            showAd();
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showAd();
                }
            });
        }
    }

    /**
     * Each of the three failure cases (already shown, expired, showAD throws) sends onPlayFailed
     * then onUnlockPlatform(2); on success onUnlockPlatform(1) comes later from onADExpose.
     */
    private void showAd() {
        if (mRewardVideoAD.hasShown()) {
            LogUtil.w(TAG, "once load but show again.");
            mWrapListener.onPlayFailed(mOurBlockId);
            mWrapListener.onUnlockPlatform(2);
        } else {
            if (isExpired()) {
                LogUtil.w(TAG, "Expired ad");
                mWrapListener.onPlayFailed(mOurBlockId);
                mWrapListener.onUnlockPlatform(2);
            } else {
                try {
                    mRewardVideoAD.showAD();
                    reportEvent("14");
                } catch (Throwable throwable) {
                    LogUtil.w(TAG, "Unknown error: " + throwable);
                    mWrapListener.onPlayFailed(mOurBlockId);
                    mWrapListener.onUnlockPlatform(2);
                }
            }
        }
    }

    @Override
    public String[] requiredPermission() {
        return new String[0];
    }

    /**
     * The event tracking
     */
    private void reportEvent(String event) {
        // platformPriceLevel comes from the base class: 0 or below gives "GDT", 3 gives "GDT3".
        String dspId = platformPriceLevel <= 0 ? "GDT" : "GDT" + platformPriceLevel;
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType(event) // 事件类型
                .setDspId(dspId) // dspId
                .setDspVersion("4.211.1081") // dsp 版本
                .setBlockId(mOurBlockId);
        ReportHelper.getInstance().reportVideo(builder);
    }

    @Override
    public boolean isSDKIncluded() {
        return GDTAdHolder.isSDKIncluded(ClientProperties.sApplicationContext);
    }

    /**
     * Wraps the listener and updates mStatusCode on failures
     */
    private class WrapListener implements VideoEventListener {
        private VideoEventListener listener;

        private WrapListener(VideoEventListener listener) {
            this.listener = listener;
        }

        @Override
        public void onAdLoadFailed(String blockId, ValretixAdsError error, String message) {
            LogUtil.w(TAG, "onAdLoadFailed->" + error + " " + message);
            // Failures set status 4 here, so every path that reports a failure through this
            // wrapper also leaves the adapter not ready; a null wrapped listener is tolerated on
            // every callback.
            mStatusCode = 4;
            if (listener != null) {
                listener.onAdLoadFailed(blockId, error, message);
            }
        }

        @Override
        public void onAdLoaded(String blockId) {
            LogUtil.i(TAG, "onAdLoaded");
            if (listener != null) {
                listener.onAdLoaded(blockId);
            }
        }

        @Override
        public void onVideoStarted(String blockId, String platform) {
            LogUtil.i(TAG, "onVideoStarted->" + platform);
            if (listener != null) {
                listener.onVideoStarted(blockId, platform);
            }
        }

        @Override
        public void onVideoClicked(String blockId) {
            LogUtil.i(TAG, "onVideoClicked->" + blockId);
            if (listener != null) {
                listener.onVideoClicked(blockId);
            }
        }

        @Override
        public void onVideoFinished(String blockId, boolean userFinished) {
            LogUtil.i(TAG, "onVideoFinished,reward:" + userFinished);
            if (listener != null) {
                listener.onVideoFinished(blockId, userFinished);
            }
        }

        @Override
        public void onPlayFailed(String blockId) {
            LogUtil.w(TAG, "onPlayFailed->" + blockId);
            mStatusCode = 4;
            if (listener != null) {
                listener.onPlayFailed(blockId);
            }

        }

        @Override
        public void onUnlockPlatform(int status) {
            if (listener != null) {
                listener.onUnlockPlatform(status);
            }
        }
    }

    /**
     * Monitor the third party ads listener
     */
    private class GDTListener implements RewardVideoADListener {

        /**
         * Set by onReward and read and cleared by onADClose, so a reward earned in one showing is
         * not carried into the next.
         */
        private boolean isReward = false;

        /**
         * Nothing happens here; the load only counts as finished once onVideoCached fires.
         */
        @Override
        public void onADLoad() {

        }

        @Override
        public void onVideoCached() {
            LogUtil.v(TAG, "onVideoCached");
            // The only place status 2 is set, which is the state show and the cache check in
            // preload require.
            mStatusCode = 2;
            reportEvent("04");
            mWrapListener.onAdLoaded(mOurBlockId);
        }

        @Override
        public void onADShow() {
            LogUtil.v(TAG, "onAdShow");
        }

        @Override
        public void onADExpose() {
            reportEvent("05");
            // Exposure marks the ad as playing, announces the start and unlocks with status 1.
            mStatusCode = 3;
            mWrapListener.onVideoStarted(mOurBlockId, getPlatformName());
            mWrapListener.onUnlockPlatform(1);
        }

        @Override
        public void onReward() {
            reportEvent("08");
            isReward = true;
        }

        @Override
        public void onADClick() {
            reportEvent("06");
            mWrapListener.onVideoClicked(mOurBlockId);
        }

        @Override
        public void onVideoComplete() {
        }

        @Override
        public void onADClose() {
            reportEvent("07");
            mWrapListener.onVideoFinished(mOurBlockId, isReward);
            isReward = false;
        }

        @Override
        public void onError(AdError adError) {
            // Errors after show fail the playback and unlock with status 2 except for the listed
            // codes; errors before show fail the load as INTERNAL_ERROR with the SDK message.
            if (isPlay) {
                LogUtil.w(TAG, "SHOW ERROR->" + adError.getErrorCode() + " " + adError.getErrorMsg());
                mWrapListener.onPlayFailed(mOurBlockId);
                // The error codes 102006, 112001 and 112004 do not unlock the platform
                int errCode = adError.getErrorCode();
                if (errCode != 102006
                        && errCode != 112001
                        && errCode != 112004
                ) {
                    mWrapListener.onUnlockPlatform(2);
                }
            } else {
                LogUtil.w(TAG, "ERROR->" + adError.getErrorCode() + " " + adError.getErrorMsg());
                mWrapListener.onAdLoadFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, adError.getErrorMsg());
            }
        }
    }
}
