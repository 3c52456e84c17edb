/*
 * Plain stand-in for the GDT ad SDK (an ad service not in the project): a splash ad. It fetches no
 * material; its ad is a solid placeholder built from the position id, shown in the container for
 * SHOW_MS with a tick each second, dismissed when the time is up or the skip view is tapped.
 * Callbacks come on the main thread.
 */
package com.qq.e.ads.splash;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.GDTAdSdk;
import com.qq.e.comm.util.AdError;

/**
 * Serves one placeholder splash per fetch, and showAd places it over the container only once.
 * mTick counts down from SHOW_MS and reports 5000, 4000, 3000, 2000 and 1000 before dismiss
 * removes the view. dismiss returns early once the view is detached, so a skip tap and the end of
 * the timer report the dismissal only once.
 */
public class SplashAD {

    private static final long SHOW_MS = 5000;
    private static final long TICK_MS = 1000;
    private static final long EXPIRE_MS = 30 * 60 * 1000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final View mSkipView;
    private final String mPosId;
    private final SplashADListener mListener;
    private boolean mLoaded;
    private View mAdView;
    private long mRemaining;

    public SplashAD(Context context, String posId, SplashADListener listener, int fetchDelay) {
        this(context, null, posId, listener, fetchDelay);
    }

    /**
     * The fetch delay is the caller's time limit for a fetch; the stand-in answers at once.
     */
    public SplashAD(Context context, View skipView, String posId, SplashADListener listener, int fetchDelay) {
        mSkipView = skipView;
        mPosId = posId;
        mListener = listener;
    }

    /**
     * Caches material for later splashes; the placeholder needs none.
     */
    public void preLoad() {
    }

    public void fetchAdOnly() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!GDTAdSdk.isInitialized()) {
                    mListener.onNoAD(new AdError(2001, "SDK not initialised"));
                } else if (TextUtils.isEmpty(mPosId)) {
                    mListener.onNoAD(new AdError(5004, "No ad for an empty position id"));
                } else {
                    mLoaded = true;
                    mListener.onADLoaded(SystemClock.elapsedRealtime() + EXPIRE_MS);
                }
            }
        });
    }

    public void showAd(final ViewGroup container) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mLoaded || mAdView != null) {
                    mListener.onNoAD(new AdError(4014, "No ad loaded to show"));
                    return;
                }
                present(container);
            }
        });
    }

    private void present(ViewGroup container) {
        Context context = container.getContext();
        FrameLayout adView = new FrameLayout(context);
        adView.setBackgroundColor(Color.rgb(21, 101, 192));
        TextView label = new TextView(context);
        label.setText("GDT splash ad " + mPosId);
        label.setTextColor(Color.WHITE);
        adView.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onADClicked();
            }
        });
        View skip = mSkipView;
        if (skip == null) {
            TextView ownSkip = new TextView(context);
            ownSkip.setText("Skip");
            ownSkip.setTextColor(Color.BLACK);
            ownSkip.setBackgroundColor(Color.WHITE);
            adView.addView(ownSkip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            skip = ownSkip;
        }
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mAdView = adView;
        container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mListener.onADPresent();
        mListener.onADExposure();
        mRemaining = SHOW_MS;
        mTick.run();
    }

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mRemaining <= 0) {
                dismiss();
                return;
            }
            mListener.onADTick(mRemaining);
            mRemaining -= TICK_MS;
            mHandler.postDelayed(this, TICK_MS);
        }
    };

    private void dismiss() {
        if (mAdView == null || mAdView.getParent() == null) {
            return;
        }
        mHandler.removeCallbacks(mTick);
        ((ViewGroup) mAdView.getParent()).removeView(mAdView);
        mListener.onADDismissed();
    }
}
