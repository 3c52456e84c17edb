/*
 * Plain stand-in for the Pangle ad SDK (an ad service not in the project): a banner. Its view is a
 * solid placeholder built from the slot; it is shown each time it is attached to a window, a tap on
 * it is a click, and its dislike icon, once asked for, reports a choice.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TTBannerAd {

    private static final int INTERACTION_TYPE = 3;

    private final FrameLayout mBannerView;
    private final TextView mDislikeIcon;
    private AdInteractionListener mListener;
    private TTAdDislike.DislikeInteractionCallback mDislikeCallback;

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);
    }

    TTBannerAd(Context context, AdSlot slot) {
        mBannerView = new FrameLayout(context);
        mBannerView.setBackgroundColor(Color.rgb(239, 108, 0));
        mBannerView.setMinimumHeight(slot.getImgAcceptedHeight());
        TextView label = new TextView(context);
        label.setText("Pangle banner " + slot.getCodeId());
        label.setTextColor(Color.WHITE);
        mBannerView.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mDislikeIcon = new TextView(context);
        mDislikeIcon.setText("x");
        mDislikeIcon.setTextColor(Color.BLACK);
        mDislikeIcon.setBackgroundColor(Color.WHITE);
        mDislikeIcon.setVisibility(View.GONE);
        mBannerView.addView(mDislikeIcon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        mDislikeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDislikeCallback.onSelected(0, "Not interested");
            }
        });
        mBannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAdClicked(v, INTERACTION_TYPE);
                }
            }
        });
        mBannerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (mListener != null) {
                    mListener.onAdShow(v, INTERACTION_TYPE);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public View getBannerView() {
        return mBannerView;
    }

    /**
     * The stand-in has one placeholder, so there is nothing to rotate.
     */
    public void setSlideIntervalTime(int interval) {
    }

    public void setBannerInteractionListener(AdInteractionListener listener) {
        mListener = listener;
    }

    public void setShowDislikeIcon(TTAdDislike.DislikeInteractionCallback callback) {
        mDislikeCallback = callback;
        mDislikeIcon.setVisibility(View.VISIBLE);
    }
}
