/*
 * Loads Toutiao draw feed ads and hands them to a FeedAdLoadListener as TTDrawFeedData wrappers.
 * preload checks the SDK and the request, stores the context, params and listener, then posts a
 * task that gets the shared manager and calls loadAd. loadAd clamps the ad count and requests ads;
 * when the context is an Activity it wraps each result, records it in mDataTable and delivers the
 * list in a second posted task. mStatusCode becomes 1 on preload, 2 when ads arrive, 3 when they
 * are delivered and 4 on any failure. registerViewForInteraction later finds the wrapper in
 * mDataTable and attaches a TTAdInteractionListener that reports show and click events, and
 * release drops the entry.
 */
package com.valretix.room_toutiao.platform.feed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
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
import com.valretix.plugins.factory.IChannel;
import com.valretix.room_toutiao.platform.thirdparty.ToutiaoManagerHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 头条draw feed接入
 * 本类广告只支持在 Activity 里使用。
 */
@IChannel(key = "Toutiao_V2", type = "Feed")
public class TTDrawFeed extends BaseFeedAdAdapter {

    private static final String TAG = "ValretixAds_TTDrawFeed";
    /**
     * Keyed by the SDK ad object itself, so the raw ad passed back by TTDrawFeedData maps to its
     * wrapper; entries are added for each loaded ad and removed only in release.
     */
    private Map<Object, MGFeedData> mDataTable;
    private FeedAdLoadListener mLoadListener;
    /**
     * Stays 0 until preload runs; read through getStatusCode.
     */
    private int mStatusCode = 0;
    /**
     * Kept from preload; loaded ads are delivered only when it is an Activity, because each ad is
     * then given it for app downloads.
     */
    private Context mContext;
    private TTAdNative mTTAdNative;
    private FeedAdParams mFeedAdParams;
    private TTAdManager ttAdManager;
    /**
     * Our block id from the request, used to tag reported events; the SDK request uses
     * mThirdPartyBlockId instead.
     */
    private String mBlockId;

    public TTDrawFeed(){
        mDataTable = new HashMap<>();
    }

    @Override
    public int getStatusCode() {
        return mStatusCode;
    }

    @Override
    public boolean isTimeout() {
        // This adapter never reports a timeout; failures reach the caller only through onAdError.
        return false;
    }

    @Override
    public void preload(Context context, AdRequest request, FeedAdLoadListener loadListener) {
        // The SDK check comes first and fails with code -1 and status 4; on this and every later
        // error path the listener may be null.
        if (!isSDKIncluded()) {
            mStatusCode = 4;
            LogUtil.e(TAG, "preload: 广告商穿山甲接入异常");
            if(loadListener != null){
                loadListener.onAdError(-1, "广告商穿山甲接入异常");
            }
            return;
        }
        //参数校验
        if (context == null || request == null ||
                TextUtils.isEmpty(request.getOurBlockId()) ||
                request.getAdRequestParams() == null) {
            // A missing context, request, block id or params object fails with 4001.
            mStatusCode = 4;
            if(loadListener != null){
                loadListener.onAdError(4001, "Invalid arguments.");
            }
            return;
        }
        Object obj = request.getAdRequestParams();
        // The params must be a FeedAdParams, because loadAd reads the ad count and image size from
        // it.
        if(!(obj instanceof FeedAdParams)){
            mStatusCode = 4;
            if(loadListener != null){
                loadListener.onAdError(4001, "Invalid arguments.");
            }
            return;
        }
        // Fields are stored and the status set to 1 only after all checks pass, so a failed
        // preload leaves earlier fields as they were.
        mBlockId = request.getOurBlockId();
        mFeedAdParams = (FeedAdParams)obj;
        LogUtil.d(TAG, "preload: " + request.getOurBlockId());
        mContext = context;
        mLoadListener = loadListener;
        mStatusCode = 1;
        postTask(new Runnable() {
            @Override
            public void run() {

                // The application context is used for the manager and TTAdNative, while the
                // original mContext is kept for the Activity check after loading.
                ttAdManager = ToutiaoManagerHolder.getInstance(mThirdPartyAppKey,
                        PackageUtil.getAppName(mContext.getApplicationContext()), mContext.getApplicationContext());
                if (ttAdManager != null) {
                    mTTAdNative = ttAdManager.createAdNative(mContext.getApplicationContext());
                    loadAd();
                }else{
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
        reportEvent("03");
        // The count is clamped to 0..3: for example -2 becomes 0, 5 becomes 3 and 2 stays 2.
        int adCount = mFeedAdParams.getAdCount();
        if (adCount <= 0) {
            adCount = 0;
        } else if (adCount > 3) {
            adCount = 3;
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(mThirdPartyBlockId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(mFeedAdParams.getImageAcceptedWidth(), mFeedAdParams.getImageAcceptedHeight())
                .setAdCount(adCount) // 广告个数
                .build();
        // SDK errors are logged with their own code but always reach the listener as 1001.
        mTTAdNative.loadDrawFeedAd(adSlot, new TTAdNative.DrawFeedAdListener() {
            @Override
            public void onError(int errorCode, final String message) {
                LogUtil.e(TAG, "Load ads error, code=" + errorCode + ", message=" + message);
                mStatusCode = 4;
                if (mLoadListener != null) {
                    mLoadListener.onAdError(1001, "No AD ready.");
                }
            }

            @Override
            public void onDrawFeedAdLoad(final List<TTDrawFeedAd> list) {

                // 下载类广告需要Activity
                if (mContext instanceof Activity) {
                    // Inside the Activity branch a null or empty list fails with 1001 before event
                    // 04; a non-Activity context fails with 100103 whatever the list holds.
                    if(list == null || list.isEmpty()){
                        LogUtil.e(TAG, "Load ads error, code=1001, message=返回数据为空");
                        mStatusCode = 4;
                        if (mLoadListener != null) {
                            mLoadListener.onAdError(1001, "No AD ready.");
                        }
                        return;
                    }
                    // Status 2 and event 04 mark a non-empty result before the wrappers are built.
                    mStatusCode = 2;
                    reportEvent("04");
                    final List<MGFeedData> feedAds = new ArrayList<>();
                    for (TTDrawFeedAd ttDrawFeedAd : list) {
                        int imageMode = ttDrawFeedAd.getImageMode();
                        LogUtil.d(TAG, "TT Item Type : " + imageMode);
                        // Each SDK ad gets one wrapper keyed by the ad; a later load adds to the
                        // table without clearing it.
                        MGFeedData feedData = new TTDrawFeedData(TTDrawFeed.this, ttDrawFeedAd);
                        mDataTable.put(ttDrawFeedAd, feedData);
                        feedAds.add(feedData);

                        ttDrawFeedAd.setActivityForDownloadApp((Activity) mContext);
                        //允许通过点击视频区域暂停和播放广告视频
                        ttDrawFeedAd.setCanInterruptVideoPlay(true);
                        //视频点击回调
                        ttDrawFeedAd.setDrawVideoListener(new TTDrawFeedAd.DrawVideoListener() {
                            // Retry and video clicks are only logged here; click reporting happens
                            // in TTAdInteractionListener after registration.
                            @Override
                            public void onClickRetry() {
                                LogUtil.d(TAG, "onClickRetry: ");
                            }

                            @Override
                            public void onClick() {
                                LogUtil.d(TAG, "onClick: ");
                            }
                        });
                    }

                    // Delivery is posted as a separate task, and the status becomes 3 just before
                    // the listener receives the wrapper list.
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
                    LogUtil.d(TAG, "load failed, context must be activity  ");
                    mStatusCode = 4;
                    if (mLoadListener != null) {
                        mLoadListener.onAdError(100103, "context must be activity");
                    }
                }
            }
        });
    }

    /**
     * Events are tagged with mBlockId, which preload sets before loadAd reports anything.
     */
    public void reportEvent(String eventType) {
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType(eventType)
                .setDspId("Toutiao")
                .setDspVersion("3.0.0.4")
                .setBlockId(mBlockId);
        ReportHelper.getInstance().reportFeedAd(builder);
    }

    @Override
    public void registerViewForInteraction(ViewGroup convertView, ViewGroup adContainer,
                                           List<View> clickableViewList, List<View> creativeViewList, Object feedAd, MGFeedAd.FeedADInteractCallback callback) {
        // feedAd must be the TTDrawFeedAd that TTDrawFeedData passes in; any other type makes this
        // cast throw ClassCastException.
        TTDrawFeedAd ttAd = (TTDrawFeedAd) feedAd;

        // The container is cleared and filled with the SDK's ad view before registration, and
        // event 14 is reported on every call.
        adContainer.removeAllViews();
        adContainer.addView(ttAd.getAdView());
        reportEvent("14");
        // Looked up by the raw ad; after release this is null, and the listener then skips the
        // caller's callbacks while still reporting events.
        MGFeedData feedData = mDataTable.get(feedAd);
        ttAd.registerViewForInteraction(convertView, clickableViewList, creativeViewList, new TTAdInteractionListener(feedData, callback));
    }

    @Override
    public void release(Object feedAd) {
        // A null ad is ignored; otherwise event 07 is reported and the wrapper entry dropped, even
        // if it was already gone.
        if(feedAd!=null){
            reportEvent("07");
            mDataTable.remove(feedAd);
        }
    }

    @Override
    public boolean isSDKIncluded() {
        return ToutiaoManagerHolder.isSDKIncluded();
    }

    /**
     * Bridges SDK interaction callbacks for one registered ad to the caller's
     * FeedADInteractCallback, and forwards a callback only when both the wrapper and the callback
     * are non-null.
     */
    private class TTAdInteractionListener implements TTNativeAd.AdInteractionListener {

        private MGFeedData mValretixFeedAd;
        // Each ad keeps the callback it was registered with.
        private MGFeedAd.FeedADInteractCallback mInteractionListener;

        public TTAdInteractionListener(MGFeedData ad, MGFeedAd.FeedADInteractCallback callback){
            this.mValretixFeedAd = ad;
            this.mInteractionListener = callback;
        }

        @Override
        public void onAdClicked(View view, TTNativeAd ad) {
            LogUtil.d(TAG, "onAdClicked: 1");
            if (ad != null) {
                reportEvent("06");
                if (mInteractionListener != null && mValretixFeedAd != null) {
                    mInteractionListener.onClick();
                }
            }
        }

        /**
         * Reports 06 and forwards onClick exactly as onAdClicked does, so either kind of click
         * counts as one click.
         */
        @Override
        public void onAdCreativeClick(View view, TTNativeAd ad) {
            LogUtil.d(TAG, "onAdClicked: 2");
            if (ad != null) {
                reportEvent("06");
                if (mInteractionListener != null && mValretixFeedAd != null) {
                    mInteractionListener.onClick();
                }
            }
        }

        @Override
        public void onAdShow(TTNativeAd ad) {
            // Each onAdShow with a non-null ad reports 05 and forwards onShow; unlike the banner,
            // there is no once-only flag.
            if (ad != null) {
                LogUtil.d(TAG, "onAdShow : " + "title : " + ad.getTitle() + ", desc : " + ad.getDescription());
                reportEvent("05");
                if (mInteractionListener != null && mValretixFeedAd != null) {
                    mInteractionListener.onShow();
                }
            }
        }
    }
}
