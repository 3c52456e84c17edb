/*
 * Adapts a native feed-ad SDK to the app's feed-ad plugin interface under the "Toutiao" "Feed"
 * channel key. preload validates the request, then on a posted task obtains the shared ad manager,
 * builds the loader and calls loadAd, which requests up to three ads and wraps each SDK ad in a
 * TTFeedData. Those wrappers call back into registerViewForInteraction and release, which look up
 * per-ad state in two maps keyed by the SDK ad object. mStatusCode and reportEvent track progress
 * through request, load, show, click and release.
 */
package com.valretix.room_toutiao.platform.feed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.valretix.ads.api.FeedAdLoadListener;
import com.valretix.ads.api.FeedAdParams;
import com.valretix.ads.api.MGFeedData;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.PackageUtil;
import com.valretix.core.bean.AdRequest;
import com.valretix.openapi.MGFeedAd;
import com.valretix.platform.feed.BaseFeedAdAdapter;
import com.valretix.platform.feed.FeedAdLayout;
import com.valretix.plugins.factory.IChannel;
import com.valretix.room_toutiao.platform.thirdparty.ToutiaoManagerHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@IChannel(key = "Toutiao", type = "Feed")
public class TTFeedAdAdapter extends BaseFeedAdAdapter {
    private static final String TAG = "ValretixAds_TTFeedAdAdapter";
    // FeedAd status code
    private int mStatusCode = 0;
    private Context mContext;
    private FeedAdLoadListener mLoadListener;
    private FeedAdParams mFeedAdParams;
    /**
     * Cached layout per SDK ad object, so repeated binds of the same ad reuse one FeedAdLayout;
     * entries are added in getMediaView and dropped in release.
     */
    private Map<Object, FeedAdLayout> mFeedAdViewTable = new HashMap<>();
    /**
     * Maps each SDK ad to its TTFeedData wrapper; filled in onFeedAdLoad so
     * registerViewForInteraction can pass the wrapper to its interaction listener, and emptied per
     * ad in release.
     */
    private Map<Object, MGFeedData> mDataTable = new HashMap<>();

    /**
     * Created inside the task posted by preload and used only by loadAd, so loadAd must not run
     * before that task has set it.
     */
    private TTAdNative mTTAdNative;
    private TTAdManager ttAdManager;

    /**
     * Our own block id, saved in preload and attached to every report event; it stays null until
     * preload accepts a request.
     */
    private String mBlockId;

    @Override
    public int getStatusCode() {
        return mStatusCode;
    }

    @Override
    public boolean isTimeout() {
        return false;
    }

    @Override
    public void preload(Context context, AdRequest request, FeedAdLoadListener
            loadListener) {
        // Each early exit sets status 4 and calls the listener only if one was given; a missing
        // SDK reports -1, while bad arguments report 4001.
        if (!isSDKIncluded()) {
            mStatusCode = 4;
            LogUtil.e(TAG, "preload: 广告商穿山甲接入异常");
            if (loadListener != null) {
                loadListener.onAdError(-1, "广告商穿山甲接入异常");
            }
            return;
        }

        // 校验广告位有效性
        if (context == null || request == null || TextUtils.isEmpty(request.getOurBlockId()) ||
                request.getAdRequestParams() == null) {
            mStatusCode = 4;
            if (loadListener != null) {
                loadListener.onAdError(4001, "Invalid arguments.");
            }
            return;
        }
        Object objParams = request.getAdRequestParams();
        // The request params must be a FeedAdParams; any other type is rejected with the same 4001
        // error as missing arguments.
        if (objParams instanceof FeedAdParams) {
            // 保存广告位，用于日志上报
            mBlockId = request.getOurBlockId();
            mFeedAdParams = (FeedAdParams) objParams;
        } else {
            mStatusCode = 4;
            if (loadListener != null) {
                loadListener.onAdError(4001, "Invalid arguments.");
            }
            return;
        }

        // These fields are saved before the task is posted because the task and the SDK callbacks
        // read them instead of the method arguments.
        mContext = context;
        mLoadListener = loadListener;
        mStatusCode = 1;

        // The manager lookup and the load run inside postTask, passing the application context
        // from mContext; if the holder returns null, the load fails with 4002 and status 4.
        postTask(new Runnable() {
            @Override
            public void run() {
                ttAdManager = ToutiaoManagerHolder.getInstance(mThirdPartyAppKey, PackageUtil.getAppName(mContext.getApplicationContext()), mContext
                        .getApplicationContext());
                if (ttAdManager != null) {
                    mTTAdNative = ttAdManager.createAdNative(mContext.getApplicationContext());
                    loadAd();
                } else {
                    mStatusCode = 4;
                    if (mLoadListener != null) {
                        mLoadListener.onAdError(4002, "Ad platform is not available.");
                    }
                }
            }
        });

    }

    private void loadAd() {
        LogUtil.i(TAG, "post load ad request----->" + mThirdPartyBlockId);
        // Event "03" is sent before every request, and "04" follows only on a non-empty result.
        reportEvent("03");

        // Clamp the requested ad count to 0..3.
        int count = mFeedAdParams.getAdCount();
        // For example, a requested count of 5 becomes 3, -2 becomes 0, and 0 passes through as 0.
        if (count <= 0) {
            count = 0;
        } else if (count > 3) {
            count = 3;
        }
        // The slot uses the third-party block id rather than mBlockId, enables deep links and asks
        // for images of the size given in the params.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(mThirdPartyBlockId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(mFeedAdParams.getImageAcceptedWidth(), mFeedAdParams.getImageAcceptedHeight())
                .setAdCount(count).build();
        // SDK errors are logged with their own code, but the caller always gets 1001 "No AD
        // ready.", the same as for an empty result.
        mTTAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                LogUtil.e(TAG, "Load ads error, code=" + code + ", message=" + message);
                mStatusCode = 4;
                if (mLoadListener != null) {
                    mLoadListener.onAdError(1001, "No AD ready.");
                }
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                // A non-empty list moves status to 2 and records every wrapper in mDataTable
                // before delivery, so later registerViewForInteraction calls can find it.
                if (ads != null && !ads.isEmpty()) {
                    mStatusCode = 2;
                    reportEvent("04");
                    final List<MGFeedData> feedAds = new ArrayList<>();

                    TTFeedData thisAd;
                    for (TTFeedAd realFeedAd : ads) {
                        LogUtil.d(TAG, "TT Item Type : " + realFeedAd.getImageMode());
                        thisAd = new TTFeedData(TTFeedAdAdapter.this, realFeedAd);
                        mDataTable.put(realFeedAd, thisAd);
                        feedAds.add(thisAd);
                    }

                    // Delivery is posted as a further task, and status becomes 3 only when that
                    // task runs.
                    postTask(new Runnable() {
                        @Override
                        public void run() {
                            mStatusCode = 3;
                            if (mLoadListener != null) {
                                mLoadListener.onAdLoaded(feedAds);
                            }
                        }
                    });
                } else {
                    LogUtil.e(TAG, "Load ads error, code=1001, message=返回数据为空");
                    mStatusCode = 4;
                    if (mLoadListener != null) {
                        mLoadListener.onAdError(1001, "No AD ready.");
                    }
                }
            }
        });
    }

    /**
     * Refreshes and returns the cached layout for a known ad, or builds and caches a new one for a
     * TTFeedAd; an uncached object of any other type yields null.
     */
    public View getMediaView(Object realFeedAd) {
        FeedAdLayout adLayout = null;
        if (mFeedAdViewTable.containsKey(realFeedAd)) {
            adLayout = mFeedAdViewTable.get(realFeedAd);
            updateFeedAdLayout((TTFeedAd) realFeedAd, adLayout);
        } else {
            if (realFeedAd instanceof TTFeedAd) {
                adLayout = new FeedAdLayout(mContext);
                updateFeedAdLayout((TTFeedAd) realFeedAd, adLayout);
                mFeedAdViewTable.put(realFeedAd, adLayout);
            }
        }
        return adLayout;
    }

    /**
     * Detaching first lets the layout be added to a new container, since Android refuses to add a
     * view that already has a parent.
     */
    private void updateFeedAdLayout(TTFeedAd realFeedAd, FeedAdLayout adLayout) {
        // Remove from parent.
        if (adLayout.getParent() != null) {
            ((ViewGroup) adLayout.getParent()).removeView(adLayout);
        }
        // Set holder image.
        List<TTImage> images = realFeedAd.getImageList();
        // The first image becomes the placeholder image; an ad with no images gets an empty URL.
        if (images != null && images.size() > 0) {
            TTImage image = images.get(0);
            adLayout.setHolderImageUrl(image.getImageUrl());
        } else {
            adLayout.setHolderImageUrl("");
        }
        // Update ad-view.
        View mediaView = realFeedAd.getAdView(); // could be null.
        // The SDK view is attached only if it exists and has no parent yet; a view still attached
        // elsewhere is left where it is.
        if (mediaView != null && mediaView.getParent() == null) {
            adLayout.updateAdView(mediaView);
        }
    }

    /**
     * Report event.
     */
    public void reportEvent(String eventType) {
        // Every event carries the platform name, a fixed DSP version string and mBlockId.
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType(eventType)
                .setDspId(mSolicitedPlatformName)
                .setDspVersion("3.0.0.4")
                .setBlockId(mBlockId);
        ReportHelper.getInstance().reportFeedAd(builder);
    }

    @Override
    public void registerViewForInteraction(ViewGroup convertView, ViewGroup
            adContainer, List<View> clickableViewList, List<View> creativeViewList, Object
                                                   realFeedAd, MGFeedAd.FeedADInteractCallback listener) {
        LogUtil.d(TAG, "[TouTiao] Register view, current item view is visible? " +
                isVisibleToUser(convertView));
        // get MediaView for the platform.
        try {
            // Emptying the container first removes any view left by an earlier bind of a recycled
            // item before the new one is added.
            adContainer.removeAllViews();

            if (realFeedAd instanceof TTFeedAd) {
                // Event "14" is reported on every registration of an SDK ad, even if the same ad
                // is bound again.
                reportEvent("14");

                // the main view.
                View adView = getMediaView(realFeedAd);
                // Only a FeedAdLayout is added; the wrapper from mDataTable then goes into a fresh
                // listener for this registration.
                if (adView instanceof FeedAdLayout) {
                    adContainer.addView(adView);
                } else {
                    LogUtil.w(TAG, "没有添加广告视图");
                }

                // Get the data.
                MGFeedData feedAd = mDataTable.get(realFeedAd);

                ((TTFeedAd) realFeedAd).registerViewForInteraction(adContainer, clickableViewList,
                        creativeViewList, new TTAdInteractionListener(feedAd, listener));
            } else {
                LogUtil.w(TAG, "没有添加广告视图2");
            }
        } catch (Throwable e) {
            // Any exception or error while binding is logged here and not rethrown to the caller.
            LogUtil.e(TAG, "An error occurred while registering the interactive view. -->" + e);
        }
    }

    @Override
    public void release(Object realFeedAd) {
        // Reports "07" and drops both cached entries for the ad, so a later getMediaView builds a
        // fresh layout; a null ad is ignored with no report.
        if (realFeedAd != null) {
            reportEvent("07");
            mFeedAdViewTable.remove(realFeedAd);
            mDataTable.remove(realFeedAd);
        }
    }

    @Override
    public boolean isSDKIncluded() {
        return ToutiaoManagerHolder.isSDKIncluded();
    }

    /**
     * Listener created for each registration; it reports "05" on show and "06" on either click
     * kind, and forwards to the app callback only when both that callback and the wrapper found in
     * mDataTable are non-null.
     */
    private class TTAdInteractionListener implements TTNativeAd.AdInteractionListener {

        private MGFeedData mMGFeedData;
        // Each ad keeps the callback it was registered with.
        private MGFeedAd.FeedADInteractCallback mInteractionListener;

        public TTAdInteractionListener(MGFeedData mgFeedData, MGFeedAd.FeedADInteractCallback listener) {
            mMGFeedData = mgFeedData;
            mInteractionListener = listener;
        }

        @Override
        public void onAdClicked(View view, TTNativeAd ad) {
            // Same body as onAdCreativeClick, so either click kind reports "06" and calls onClick
            // once per SDK callback.
            if (ad != null) {
                reportEvent("06");
                if (mInteractionListener != null) {
                    if (mMGFeedData != null) {
                        mInteractionListener.onClick();
                    }
                }
            }
        }

        @Override
        public void onAdCreativeClick(View view, TTNativeAd ad) {
            if (ad != null) {
                reportEvent("06");
                if (mInteractionListener != null) {
                    if (mMGFeedData != null) {
                        mInteractionListener.onClick();
                    }
                }
            }
        }

        @Override
        public void onAdShow(TTNativeAd ad) {
            // A null ad is ignored entirely, including the report.
            if (ad != null) {
                LogUtil.d(TAG, "onAdShow : title : " + ad.getTitle() + ", desc : " + ad.getDescription());
                reportEvent("05");
                if (mInteractionListener != null) {
                    if (mMGFeedData != null) {
                        mInteractionListener.onShow();
                    }
                }
            }
        }
    }
}
