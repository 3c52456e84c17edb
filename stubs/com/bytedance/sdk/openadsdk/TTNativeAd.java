/*
 * Plain stand-in for the Pangle ad SDK (an ad service not in the project): a native ad built from
 * the slot (its code id, size) and its place in the answer. Its view is a solid placeholder; once
 * registered, a tap on a clickable or creative view is a click, and the ad is shown when the
 * registered container is in a window. Callbacks come on the main thread.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

public class TTNativeAd {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Context mContext;
    private final AdSlot mSlot;
    private final int mIndex;
    private final String mTitle;
    private final int mImageMode;
    private final int mColor;
    private View mAdView;

    public interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }

    TTNativeAd(Context context, AdSlot slot, int index, String kind, int imageMode, int color) {
        mContext = context;
        mSlot = slot;
        mIndex = index;
        mTitle = "Pangle " + kind + " ad " + index + " of " + slot.getCodeId();
        mImageMode = imageMode;
        mColor = color;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return "Placeholder ad for code id " + mSlot.getCodeId();
    }

    public TTImage getIcon() {
        return new TTImage(imageUrl("icon"));
    }

    public List<TTImage> getImageList() {
        return Collections.singletonList(new TTImage(imageUrl("image")));
    }

    public String getButtonText() {
        return "Open";
    }

    /**
     * 3: the ad opens a landing page.
     */
    public int getInteractionType() {
        return 3;
    }

    public int getImageMode() {
        return mImageMode;
    }

    /**
     * Fixed at 5 in this stub, as the button text and interaction type are fixed too; the real SDK
     * returns each ad's own values.
     */
    public int getAppScore() {
        return 5;
    }

    public View getAdView() {
        if (mAdView == null) {
            TextView view = new TextView(mContext);
            view.setText(mTitle);
            view.setTextColor(Color.WHITE);
            view.setBackgroundColor(mColor);
            view.setGravity(Gravity.CENTER);
            view.setMinimumWidth(mSlot.getImgAcceptedWidth());
            view.setMinimumHeight(mSlot.getImgAcceptedHeight());
            mAdView = view;
        }
        return mAdView;
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews,
                                           List<View> creativeViews, final AdInteractionListener listener) {
        if (clickViews != null) {
            for (View view : clickViews) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAdClicked(v, TTNativeAd.this);
                    }
                });
            }
        }
        if (creativeViews != null) {
            for (View view : creativeViews) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAdCreativeClick(v, TTNativeAd.this);
                    }
                });
            }
        }
        final Runnable show = new Runnable() {
            @Override
            public void run() {
                listener.onAdShow(TTNativeAd.this);
            }
        };
        // The show is reported once, on attach or right away if the container is already attached,
        // with no check of how much of the view is on screen, unlike the real SDK.
        if (container.isAttachedToWindow()) {
            mHandler.post(show);
        } else {
            container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    mHandler.post(show);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
    }

    private String imageUrl(String kind) {
        return "stub://pangle/" + mSlot.getCodeId() + "/" + mIndex + "/" + kind + "?w=" + mSlot.getImgAcceptedWidth()
                + "&h=" + mSlot.getImgAcceptedHeight();
    }
}
