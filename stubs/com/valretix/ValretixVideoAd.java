/*
 * Plain stand-in for the Valretix mediation SDK (an ad service not in the project): the reward
 * video. As the real SDK would, it hands each block id to the project's GDT video adapter, with
 * the block id as both the third-party and our block id, and preloads again after a showing ends.
 */
package com.valretix;

import android.app.Activity;

import com.valretix.common.utils.LogUtil;
import com.valretix.core.helper.MainThreadScheduler;
import com.valretix.listener.VideoEventListener;
import com.valretix.room_gdt.platform.video.GDTVideo;

import java.util.HashMap;
import java.util.Map;

public class ValretixVideoAd {

    private static final String TAG = "ValretixAds_Video";

    private final Activity mActivity;
    private final AdListener mListener;
    private final Map<String, GDTVideo> mVideos = new HashMap<>();

    public interface AdListener {

        void onAdLoaded();

        void onAdLoadFailed(int errorCode, String msg);

        void onAdDisplayed(String blockId);

        void onAdClicked(String blockId);

        void onAdDismissed(String blockId, boolean reward);

        void onAdError(String blockId, int errorCode, String msg);
    }

    public ValretixVideoAd(Activity activity, AdListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    /**
     * Starts a preload when no ad of this block id is loaded, loading or showing.
     */
    public boolean isReady(String blockId) {
        GDTVideo video = mVideos.get(blockId);
        if (video == null) {
            video = new GDTVideo();
            if (!video.isSDKIncluded()) {
                mListener.onAdLoadFailed(ValretixAdsError.CONFIG_ERROR.getCode(), "The GDT SDK is not included.");
                return false;
            }
            mVideos.put(blockId, video);
        }
        int status = video.getStatusCode();
        if (status == 0 || status == 4) {
            preload(video, blockId);
        }
        return video.getStatusCode() == 2;
    }

    public void show(Activity activity, String blockId) {
        GDTVideo video = mVideos.get(blockId);
        if (video == null) {
            mListener.onAdError(blockId, ValretixAdsError.INTERNAL_ERROR.getCode(), "No ad was requested for this block id.");
            return;
        }
        video.show(activity, blockId, blockId);
    }

    private void preload(final GDTVideo video, final String blockId) {
        video.preload(mActivity, ValreTixAdSDK.getAppKey(), blockId, null, new VideoEventListener() {
            @Override
            public void onAdLoaded(String ourBlockId) {
                mListener.onAdLoaded();
            }

            @Override
            public void onAdLoadFailed(String ourBlockId, ValretixAdsError error, String message) {
                mListener.onAdLoadFailed(error.getCode(), message);
            }

            @Override
            public void onVideoStarted(String ourBlockId, String platform) {
                mListener.onAdDisplayed(ourBlockId);
            }

            @Override
            public void onVideoClicked(String ourBlockId) {
                mListener.onAdClicked(ourBlockId);
            }

            @Override
            public void onVideoFinished(String ourBlockId, boolean userFinished) {
                mListener.onAdDismissed(ourBlockId, userFinished);
                // Posted, so the adapter finishes its close callback before it loads again.
                MainThreadScheduler.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        preload(video, blockId);
                    }
                });
            }

            @Override
            public void onPlayFailed(String ourBlockId) {
                mListener.onAdError(ourBlockId, ValretixAdsError.INTERNAL_ERROR.getCode(), "The ad could not be shown.");
            }

            @Override
            public void onUnlockPlatform(int status) {
                LogUtil.d(TAG, "onUnlockPlatform " + status);
            }
        });
    }
}
