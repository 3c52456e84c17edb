/*
 * Plain stand-in for the Pangle ad SDK (an ad service not in the project): the ad loader. It
 * fetches nothing: each load builds plain ads from the slot (its code id, count and size) and
 * answers on the main thread; an empty code id gets no ad.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class TTAdNative {

    private static final int NO_AD = 20001;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Context mContext;

    TTAdNative(Context context) {
        mContext = context;
    }

    public interface BannerAdListener {
        void onError(int code, String message);

        void onBannerAdLoad(TTBannerAd ad);
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface DrawFeedAdListener {
        void onError(int code, String message);

        void onDrawFeedAdLoad(List<TTDrawFeedAd> ads);
    }

    public void loadBannerAd(final AdSlot slot, final BannerAdListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(slot.getCodeId())) {
                    listener.onError(NO_AD, "No ad for an empty code id");
                } else {
                    listener.onBannerAdLoad(new TTBannerAd(mContext, slot));
                }
            }
        });
    }

    public void loadFeedAd(final AdSlot slot, final FeedAdListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(slot.getCodeId())) {
                    listener.onError(NO_AD, "No ad for an empty code id");
                    return;
                }
                List<TTFeedAd> ads = new ArrayList<>();
                // Builds exactly getAdCount ads numbered from 1, and an empty list for a count
                // below 1, and fails only for an empty code id; the real Pangle loader can also
                // fail, for example without a network.
                for (int i = 1; i <= slot.getAdCount(); i++) {
                    ads.add(new TTFeedAd(mContext, slot, i));
                }
                listener.onFeedAdLoad(ads);
            }
        });
    }

    public void loadDrawFeedAd(final AdSlot slot, final DrawFeedAdListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(slot.getCodeId())) {
                    listener.onError(NO_AD, "No ad for an empty code id");
                    return;
                }
                List<TTDrawFeedAd> ads = new ArrayList<>();
                for (int i = 1; i <= slot.getAdCount(); i++) {
                    ads.add(new TTDrawFeedAd(mContext, slot, i));
                }
                listener.onDrawFeedAdLoad(ads);
            }
        });
    }
}
