/*
 * Plain stand-in for the KuaiShou ad SDK (an ad service not in the project): a native video ad
 * built from its position id and its place in the answer. Its video view is a solid placeholder;
 * once registered, a tap on a clickable view is a click, and the ad is shown when the registered
 * container is in a window. Callbacks come on the main thread.
 */
package com.kwad.sdk.export.i;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kwad.sdk.nativead.KsImage;

import java.util.Collections;
import java.util.List;

public class KsNativeAd {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final long mPosId;
    private final int mIndex;
    private View mVideoView;

    public interface AdInteractionListener {
        void onAdClicked(View view, KsNativeAd ad);

        void onAdShow(KsNativeAd ad);
    }

    public KsNativeAd(long posId, int index) {
        mPosId = posId;
        mIndex = index;
    }

    /**
     * 1: a video.
     */
    public int getMaterialType() {
        return 1;
    }

    public String getAppName() {
        return "KuaiShou video ad " + mIndex + " of " + mPosId;
    }

    public String getAdDescription() {
        return "Placeholder ad for position id " + mPosId;
    }

    public String getActionDescription() {
        return "Open";
    }

    public String getAppIconUrl() {
        return "stub://kuaishou/" + mPosId + "/" + mIndex + "/icon";
    }

    public float getAppScore() {
        return 5f;
    }

    public List<KsImage> getImageList() {
        return Collections.singletonList(new KsImage("stub://kuaishou/" + mPosId + "/" + mIndex + "/cover"));
    }

    public View getVideoView(Context context, boolean autoPlay) {
        if (mVideoView == null) {
            TextView view = new TextView(context);
            view.setText(getAppName());
            view.setTextColor(Color.WHITE);
            view.setBackgroundColor(Color.rgb(106, 27, 154));
            view.setGravity(Gravity.CENTER);
            mVideoView = view;
        }
        return mVideoView;
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews,
                                           final AdInteractionListener listener) {
        for (View view : clickViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdClicked(v, KsNativeAd.this);
                }
            });
        }
        final Runnable show = new Runnable() {
            @Override
            public void run() {
                listener.onAdShow(KsNativeAd.this);
            }
        };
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
}
