/*
 * Adapts a native feed SDK to the platform's feed ad interface. preload checks the API level and
 * arguments, keeps the FeedAdParams, and posts a task that initialises the SDK and requests at
 * most three ads. ProxyLoadListener wraps each returned KsNativeAd in a KuaiShouFeedData, indexes
 * it in mDataTable and delivers the list through a further posted task. registerViewForInteraction
 * places the cached FeedAdLayout from getMediaView in the container and registers the container
 * with ProxyInteractListener, which reports shows and clicks; release drops both map entries.
 * mStatusCode goes 1, 2, 3 on success and 4 on any failure.
 */
package com.valretix.room_kuaishou.platform.feed;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.kwad.sdk.KsAdSDK;
import com.kwad.sdk.export.i.IAdRequestManager;
import com.kwad.sdk.export.i.KsNativeAd;
import com.kwad.sdk.nativead.KsImage;
import com.kwad.sdk.protocol.model.AdScene;
import com.valretix.ads.api.FeedAdLoadListener;
import com.valretix.ads.api.FeedAdParams;
import com.valretix.ads.api.MGFeedData;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.core.bean.AdRequest;
import com.valretix.openapi.MGFeedAd;
import com.valretix.platform.feed.BaseFeedAdAdapter;
import com.valretix.platform.feed.FeedAdLayout;
import com.valretix.room_kuaishou.thirdparty.KuaiShouClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KuaiShouFeed extends BaseFeedAdAdapter {

    private static final String TAG = "ValretixAds_KuaiShouFeed";
    private Context mContext;
    private int mStatusCode = 0;
    private String mBlockId;
    private FeedAdLoadListener mLoadListener;
    private FeedAdParams mFeedAdParams;

    /**
     * Keyed by the KsNativeAd object, so each ad keeps one FeedAdLayout that is reused on every
     * registration.
     */
    private Map<Object, FeedAdLayout> mFeedAdViewTable = new HashMap<>();

    /**
     * Same keys as mFeedAdViewTable, mapping each ad to its wrapper so registerViewForInteraction
     * can look it up.
     */
    private Map<Object, MGFeedData> mDataTable = new HashMap<>();

    @Override
    public int getStatusCode() {
        return mStatusCode;
    }

    @Override
    public boolean isTimeout() {
        return false;
    }

    @Override
    public boolean isSDKIncluded() {
        return true;
    }

    @Override
    public boolean isSupported() {
        // Loading is refused below API level 16; preload checks this first and fails with code -1.
        return Build.VERSION.SDK_INT >= 16;
    }


    @Override
    public void preload(final Context context, AdRequest adRequest, FeedAdLoadListener loadListener) {
        if (!isSupported()) {
            mStatusCode = 4;
            LogUtil.e(TAG, "preload: Android System version must be more than or equal 16");
            if (loadListener != null) {
                loadListener.onAdError(-1, "Android System version must be more than or equal 16");
            }
            return;
        }
        LogUtil.d(TAG, "preload: ");
        // A missing context, request, block id or params fails with 4001, as do params of any type
        // other than FeedAdParams.
        if (context == null || adRequest == null || TextUtils.isEmpty(adRequest.getOurBlockId()) || adRequest.getAdRequestParams() == null) {
            mStatusCode = 4;
            if (loadListener != null) {
                loadListener.onAdError(4001, "Invalid arguments.");
            }
            return;
        }

        Object feedAdParams = adRequest.getAdRequestParams();
        if (feedAdParams instanceof FeedAdParams) {
            mBlockId = adRequest.getOurBlockId();
            mFeedAdParams = (FeedAdParams) feedAdParams;
        } else {
            mStatusCode = 4;
            if (loadListener != null) {
                loadListener.onAdError(4001, "Invalid arguments.");
            }
            return;
        }
        mContext = context;
        mLoadListener = loadListener;

        mStatusCode = 1;
        // SDK setup and the request run in a task handed to the base class's postTask;
        // mThirdPartyAppKey and mThirdPartyBlockId come from the base class.
        postTask(new Runnable() {
            @Override
            public void run() {
                try {

                    KuaiShouClient.initSDK(mContext, mThirdPartyAppKey);
                    // A block id that is not a decimal long throws NumberFormatException, which
                    // the catch below reports as -1.
                    AdScene adScene = new AdScene(Long.parseLong(mThirdPartyBlockId));
                    //最多支持三条，超出部分将被截取
                    int count = mFeedAdParams.getAdCount();
                    // Clamps the requested count to 0..3: -2 gives 0, 2 gives 2, 5 gives 3.
                    adScene.adNum = count <= 0 ? 0 : count > 3 ? 3 : count;
                    KsAdSDK.getAdManager().loadNativeAd(adScene, new ProxyLoadListener());
                } catch (Exception e) {
                    LogUtil.e(TAG, "Unknown error for load ad: " + e.getMessage());
                    mStatusCode = 4;
                    if (mLoadListener != null) {
                        mLoadListener.onAdError(-1, "Unknown error for load ad: " + e.getMessage());
                    }
                }
            }
        });
    }

    private class ProxyLoadListener implements IAdRequestManager.NativeAdListener {

        @Override
        public void onError(int code, String msg) {
            LogUtil.w(TAG, "onError:" + code + " " + msg);
            mStatusCode = 4;
            if (mLoadListener != null) {
                // The SDK's own code and message are folded into the text; the listener always
                // sees 100103.
                mLoadListener.onAdError(100103,
                        "code:" + code + "   message:" + msg);
            }
        }

        @Override
        public void onNativeAdLoad(@Nullable List<KsNativeAd> adList) {
            // A null or empty list counts as a failed request with code 1001.
            if (adList != null && adList.size() > 0) {
                LogUtil.d(TAG, "onNativeAdLoad: ");
                mStatusCode = 2;
                reportEvent("04");

                final List<MGFeedData> feedAds = new ArrayList<>();
                for (KsNativeAd item : adList) {
                    if (adList != null) {
                        LogUtil.d(TAG, "Kuaishou feed Item Type : " + item.getMaterialType());
                        MGFeedData feedAd = new KuaiShouFeedData(KuaiShouFeed.this, item);
                        // Keyed by the SDK object itself, the same object that later arrives as
                        // realFeedAd.
                        mDataTable.put(item, feedAd);
                        feedAds.add(feedAd);
                    }
                }
                if (feedAds.size() == 0) {
                    LogUtil.d(TAG, "all ad can't be use ");
                    mStatusCode = 4;
                    if (mLoadListener != null) {
                        mLoadListener.onAdError(100101,
                                "request success, but have not any ad can be use");
                    }
                } else {
                    // Status 3 is set inside the posted task, just before the listener receives
                    // the list.
                    postTask(new Runnable() {
                        @Override
                        public void run() {
                            mStatusCode = 3;
                            if (mLoadListener != null) {
                                mLoadListener.onAdLoaded(feedAds);
                            }
                        }
                    });
                }
            } else {
                LogUtil.d(TAG, "request success, but have not any ad can be use");
                mStatusCode = 4;
                if (mLoadListener != null) {
                    mLoadListener.onAdError(1001,
                            "request success, but have not any ad can be use");
                }
            }
        }
    }


    @Override
    public void registerViewForInteraction(ViewGroup viewGroup, ViewGroup adContainer, List<View> clickableViewList, List<View> creativeViewList, Object realFeedAd
            , MGFeedAd.FeedADInteractCallback listener) {
        LogUtil.d(TAG, "KuaiShowFeed Register view, current item view is visible? " + isVisibleToUser(viewGroup));

        // The container is cleared first so earlier views leave; any throwable is only logged and
        // the callback is not told.
        try {
            adContainer.removeAllViews();
            if (realFeedAd instanceof KsNativeAd) {
                reportEvent("14");
                //添加由FeedAdLayout包装的MediaView广告视图
                View adView = getMediaView(realFeedAd);
                if (adView instanceof FeedAdLayout) {
                    adContainer.addView(adView);
                } else {
                    LogUtil.w(TAG, "没有添加广告视图");
                }
                // Null once release has removed the ad; ProxyInteractListener then forwards no
                // callbacks.
                MGFeedData feedAd = mDataTable.get(realFeedAd);
                //adContainer作为可点击视图注册
                List<View> vlist = new ArrayList<>();
                // Only adContainer is registered as clickable with the SDK, so a click anywhere in
                // it counts.
                vlist.add(adContainer);
                ((KsNativeAd) realFeedAd).registerViewForInteraction(adContainer, vlist, new ProxyInteractListener(feedAd, listener));
            } else {
                LogUtil.w(TAG, "没有添加广告视图2");
            }

        } catch (Throwable e) {
            LogUtil.e(TAG, "An error occurred while registering the interactive view. -->" + e);
        }
    }

    @Override
    public void release(Object feedAd) {
        // A null ad is ignored; otherwise both tables forget it and the next getMediaView builds a
        // new layout.
        if (feedAd != null) {
            reportEvent("07");
            mFeedAdViewTable.remove(feedAd);
            mDataTable.remove(feedAd);
        }
    }

    /**
     * Returns the cached layout for the ad, creating it on first use; null if the ad is not a KsNativeAd.
     */
    public View getMediaView(Object feedAd) {
        FeedAdLayout adLayout = null;
        // A cached layout is refreshed before reuse; only KsNativeAd keys are ever stored, so the
        // cast holds.
        if (mFeedAdViewTable.containsKey(feedAd)) {
            adLayout = mFeedAdViewTable.get(feedAd);
            updateFeedAdLayout((KsNativeAd) feedAd, adLayout);
        } else if (feedAd instanceof KsNativeAd) {
            adLayout = new FeedAdLayout(mContext);
            updateFeedAdLayout((KsNativeAd) feedAd, adLayout);
            mFeedAdViewTable.put(feedAd, adLayout);
        }
        return adLayout;
    }

    /**
     * Refreshes the layout's content for reuse under a new parent.
     */
    private void updateFeedAdLayout(KsNativeAd realFeedAd, FeedAdLayout adLayout) {

        // Detaches the layout from its previous parent so it can be added to another container.
        if (adLayout.getParent() != null) {
            ((ViewGroup) adLayout.getParent()).removeView(adLayout);
        }

        List<KsImage> list = realFeedAd.getImageList();
        if (list != null && list.size() > 0) {
            KsImage image = list.get(0);
            // The first image of the ad is used as the holder image; without images the url is
            // cleared.
            adLayout.setHolderImageUrl(image.getImageUrl());
        } else {
            // avoid use the old url
            adLayout.setHolderImageUrl("");
        }

        //获取广告视频播放视图
        View videoView = realFeedAd.getVideoView(mContext, true);
        // The video view is attached only when it has no parent, since a view already in a
        // hierarchy cannot be added again.
        if (videoView != null && videoView.getParent() == null) {
            adLayout.updateAdView(videoView);
        }
    }

    /**
     * 事件上报
     */
    public void reportEvent(String event) {
        // mSolicitedPlatformName comes from the base class and is sent as the dsp id.
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType(event) // 事件类型
                .setDspId(mSolicitedPlatformName) // dspId
                .setDspVersion("2.6.8") // dsp 版本
                .setBlockId(mBlockId);
        ReportHelper.getInstance().reportFeedAd(builder);
    }


    private class ProxyInteractListener implements KsNativeAd.AdInteractionListener {

        private MGFeedData mMGFeedData;
        // Each ad keeps the callback it was registered with.
        private MGFeedAd.FeedADInteractCallback mInteractionListener;

        public ProxyInteractListener(MGFeedData data, MGFeedAd.FeedADInteractCallback listener) {
            mMGFeedData = data;
            mInteractionListener = listener;
        }

        @Override
        public void onAdClicked(View view, KsNativeAd ksNativeAd) {

            // Null ads are ignored; a click is reported, and forwarded only when both wrapper and
            // callback exist.
            if (ksNativeAd == null) {
                return;
            }

            LogUtil.d(TAG, "onAdClicked: ");
            reportEvent("06");
            if (mInteractionListener != null && mMGFeedData != null) {
                mInteractionListener.onClick();
            }
        }

        @Override
        public void onAdShow(KsNativeAd ksNativeAd) {
            // Mirrors onAdClicked: reports the show and forwards onShow only with a wrapper and a
            // callback.
            if (ksNativeAd == null) {
                return;
            }

            LogUtil.d(TAG, "onAdShow : " +
                    "title : " + ksNativeAd.getActionDescription() +
                    ", desc : " + ksNativeAd.getAdDescription()
            );
            reportEvent("05");

            if (mInteractionListener != null && mMGFeedData != null) {
                mInteractionListener.onShow();
            }
        }


    }
}
