/*
 * Plain stand-in for the GDT ad SDK (an ad service not in the project): a reward video. It fetches
 * no video; a load gives one ad for the position id, valid for EXPIRE_MS on the
 * SystemClock.elapsedRealtime clock, shown once as a solid placeholder over the activity: show,
 * expose, then after VIDEO_MS reward, complete and close. Callbacks come on the main thread.
 */
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.comm.GDTAdSdk;
import com.qq.e.comm.util.AdError;

/**
 * Serves one placeholder ad per load. loadAD checks the stub's init flag and the position id on
 * the main thread, then stamps the expiry and reports load and cache together. showAD rejects an
 * ad that was never loaded or was already shown. Otherwise it fires its callbacks on fixed timers,
 * and it does so even when the context is not an activity and no view appears.
 */
public class RewardVideoAD {

    private static final long VIDEO_MS = 3000;
    private static final long EXPIRE_MS = 30 * 60 * 1000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Context mContext;
    private final String mPosId;
    private final RewardVideoADListener mListener;
    private long mExpireTimestamp;
    private boolean mShown;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        mContext = context;
        mPosId = posId;
        mListener = listener;
    }

    public void loadAD() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!GDTAdSdk.isInitialized()) {
                    mListener.onError(new AdError(2001, "SDK not initialised"));
                } else if (TextUtils.isEmpty(mPosId)) {
                    mListener.onError(new AdError(5004, "No ad for an empty position id"));
                } else {
                    mShown = false;
                    mExpireTimestamp = SystemClock.elapsedRealtime() + EXPIRE_MS;
                    mListener.onADLoad();
                    mListener.onVideoCached();
                }
            }
        });
    }

    public boolean hasShown() {
        return mShown;
    }

    public long getExpireTimestamp() {
        return mExpireTimestamp;
    }

    public void showAD() {
        if (mExpireTimestamp == 0 || mShown) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onError(new AdError(4014, "No ad loaded to show"));
                }
            });
            return;
        }
        mShown = true;
        final TextView video = new TextView(mContext);
        video.setText("GDT reward video " + mPosId);
        video.setTextColor(Color.WHITE);
        video.setBackgroundColor(Color.rgb(46, 125, 50));
        video.setGravity(Gravity.CENTER);
        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onADClick();
            }
        });
        if (mContext instanceof Activity) {
            ((Activity) mContext).addContentView(video, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onADShow();
                mListener.onADExpose();
            }
        });
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mListener.onReward();
                mListener.onVideoComplete();
                if (video.getParent() != null) {
                    ((ViewGroup) video.getParent()).removeView(video);
                }
                mListener.onADClose();
            }
        }, VIDEO_MS);
    }
}
