/*
 * Loads and shows a single banner ad through the Toutiao SDK and reports each step to the base
 * banner platform. load checks that an app key and a block id are set, then on the UI thread gets
 * the shared TTAdManager, builds a one-ad slot and keeps the returned TTBannerAd in mTTBannerAd.
 * show works only after that load callback has stored the ad and set status 11. It then wires the
 * click, show and dislike listeners and puts the banner view into the given container. Lifecycle
 * codes go through refreshLifeCycle and event codes through reportEvent as each step happens.
 */
package com.valretix.room_toutiao.platform.banner;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.PackageUtil;
import com.valretix.core.helper.MainThreadScheduler;
import com.valretix.platform.banner.BaseBannerPlatform;
import com.valretix.plugins.factory.IChannel;
import com.valretix.room_toutiao.platform.thirdparty.ToutiaoManagerHolder;

/**
 * A representation of Toutiao banner ad from ValretixAds
 */
@IChannel(key = "Toutiao", type = "Banner")
public class ToutiaoBanner extends BaseBannerPlatform {

    private static final String TAG = "ValretixAds_" + ToutiaoBanner.class.getSimpleName();

    /**
     * Image size passed to setImageAcceptedSize for every banner request; it is not the on-screen
     * size, since show fills the container with MATCH_PARENT.
     */
    private static final int DEFAULT_WIDTH = 640;
    private static final int DEFAULT_HEIGHT = 100;

    private TTAdNative mTTAdNative;
    private TTAdManager mTTAdManager;
    /**
     * Set only in onBannerAdLoad; show refuses to run while it is null.
     */
    private TTBannerAd mTTBannerAd;

    /**
     * Makes repeated onAdShow callbacks for the same show call report event 05 and lifecycle 13
     * only once; show resets it to false before attaching the listener.
     */
    private boolean isShow = false;

    @Override
    public void load(@NonNull final Activity activity) {

        // Both ids are required; if either is empty the load ends with lifecycle 12 and this
        // message, before any event is reported.
        if (TextUtils.isEmpty(getThirdAppKey()) || TextUtils.isEmpty(getThirdBlockId())) {
            String errorMessage = "NullParams : [appKey=" + getThirdAppKey()
                    + "thirdBlockId=" + getThirdBlockId() + "]";
            LogUtil.w(errorMessage);
            refreshLifeCycle(12, errorMessage);
            return;
        }

        // The application context is used for the manager and the app name, while the activity
        // itself is still passed to createAdNative.
        final Context context = activity.getApplicationContext();
        // Event 03 and lifecycle 10 are recorded on the calling thread before the request is
        // scheduled, so they always come before any load result.
        reportEvent("03");
        refreshLifeCycle(10);
        MainThreadScheduler.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String appName = PackageUtil.getAppName(context);
                String appKey = getThirdAppKey();

                // A null manager is treated as the platform being unavailable and ends in
                // lifecycle 12 in the else branch.
                mTTAdManager = ToutiaoManagerHolder.getInstance(appKey, appName, context);
                if (mTTAdManager != null) {
                    // 创建TTAdNative对象,用于调用广告请求接口
                    mTTAdNative = mTTAdManager.createAdNative(activity);
                    // 广告位配置
                    AdSlot adSlot = new AdSlot.Builder()
                            .setCodeId(getThirdBlockId()) // 广告位ID
                            .setSupportDeepLink(true)
                            .setAdCount(1)
                            .setImageAcceptedSize(DEFAULT_WIDTH, DEFAULT_HEIGHT)
                            .setUserID("user123")
                            .build();
                    // 请求广告
                    mTTAdNative.loadBannerAd(adSlot, new TTAdNative.BannerAdListener() {

                        // Every load error, including 40018, ends with lifecycle 12 and the SDK
                        // message; 40018 only adds an extra error log.
                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            // 40018: 包名不匹配
                            if (errorCode == 40018) {
                                Log.e("tag_valretix", "TT: The package names do not match."
                                        + errorMessage);
                            }
                            LogUtil.w(TAG, "#onError, errorCode "
                                    + errorCode + ", msg " + errorMessage);
                            refreshLifeCycle(12, errorMessage);
                        }

                        @Override
                        public void onBannerAdLoad(TTBannerAd ad) {
                            LogUtil.d(TAG, "#onBannerAdLoad");
                            // The ad is stored before refreshLifeCycle(11), so when show sees
                            // status 11 the ad field is already set.
                            mTTBannerAd = ad;
                            reportEvent("04");
                            refreshLifeCycle(11);
                        }
                    });
                } else {
                    refreshLifeCycle(12, "Ad platform is not available.");
                }
            }
        });
    }

    /**
     * 穿山甲的轮播时间
     * @return 限制在[5, 120]范围内的轮播时间
     */
    @Override
    protected int getRealInterval() {
        // For example, an interval of 3 becomes 5, 300 becomes 120, and 30 is returned unchanged.
        int originInterval = getExtraParams().getInterval();
        if (originInterval < 5) {
            originInterval = 5;
        } else if (originInterval > 120) {
            originInterval = 120;
        }
        return originInterval;
    }

    @Override
    public void show(@NonNull final ViewGroup container, @NonNull Activity activity) {
        // Showing needs status 11, which in this class only onBannerAdLoad sets, plus a stored ad;
        // otherwise it fails with lifecycle 14 and leaves the container alone.
        if ((getStatus() != 11) || mTTBannerAd == null) {
            String errorMessage = "AD is no ready, but call show";
            LogUtil.w(TAG, errorMessage);
            refreshLifeCycle(14, errorMessage);
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View view = mTTBannerAd.getBannerView();
                // A missing banner view also reports lifecycle 14, and the container keeps
                // whatever it held before.
                if (view == null) {
                    String errorMessage = "AD is ready, but view is null";
                    LogUtil.w(TAG, errorMessage);
                    refreshLifeCycle(14, errorMessage);
                    return;
                }
                isShow = false;
                // Event 14 is sent as soon as a view exists, before onAdShow confirms that the ad
                // was displayed.
                reportEvent("14");
                //设置广告轮播时间
                mTTBannerAd.setSlideIntervalTime(getRealInterval());
                //设置广告互动监听回调
                mTTBannerAd.setBannerInteractionListener(new TTBannerAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        LogUtil.d(TAG, "onAdClicked, type is " + type);
                        // Each click reports event 06 and calls reportClick, with no once-only
                        // guard.
                        reportEvent("06");
                        reportClick();
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        LogUtil.d(TAG, "onAdShow, type is " + type);
                        if (!isShow) {
                            reportEvent("05");
                            isShow = true;
                            refreshLifeCycle(13);
                        }
                    }
                });
                //在banner中显示dislike icon
                mTTBannerAd.setShowDislikeIcon(new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onSelected(int position, String value) {
                        LogUtil.d(TAG, String.format("Show close button %s, close value %s. ",
                                isShowCloseButton(), value));
                        // A dislike choice closes the banner only when isShowCloseButton is true:
                        // the container is emptied and lifecycle 16 reported; otherwise the choice
                        // is only logged.
                        if (isShowCloseButton()) {
                            reportEvent("07");
                            container.removeAllViews();
                            refreshLifeCycle(16);
                        }
                    }

                    @Override
                    public void onCancel() {
                        LogUtil.d(TAG, "onCancel");
                    }
                });
                //添加广告view
                container.removeAllViews();
                // Old views were just removed, so the container holds only this banner; it is made
                // visible in case it was hidden before.
                container.setVisibility(View.VISIBLE);
                container.addView(view, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        });
    }

    @Override
    public String getDspName() {
        return "Toutiao";
    }

    @Override
    public String getDspVersion() {
        return "3.0.0.4";
    }

    @Override
    public boolean isSDKIncluded() {
        // Delegates to ToutiaoManagerHolder, the same check TTDrawFeed.preload makes before
        // loading.
        return ToutiaoManagerHolder.isSDKIncluded();
    }
}
