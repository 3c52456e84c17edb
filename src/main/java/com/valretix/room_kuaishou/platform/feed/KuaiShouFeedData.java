package com.valretix.room_kuaishou.platform.feed;

import android.view.View;
import android.view.ViewGroup;

import com.kwad.sdk.export.i.KsNativeAd;
import com.valretix.ads.api.MGFeedData;
import com.valretix.openapi.MGFeedAd;

import java.util.List;

/**
 * 快手feedAd中间层转换类
 */
public class KuaiShouFeedData implements MGFeedData {

    private KuaiShouFeed platform;
    private KsNativeAd ad;

    /**
     * Wraps one KuaiShou ad together with the adapter that loaded it, so registerView and release
     * go back through that adapter's tables with the same ad object.
     */
    public KuaiShouFeedData(KuaiShouFeed platform, KsNativeAd ksNativeAd) {
        this.platform = platform;
        this.ad = ksNativeAd;
    }

    @Override
    public String getTitle() {
        return ad.getAppName();
    }

    @Override
    public String getDescription() {
        return ad.getAdDescription();
    }

    @Override
    public String getIconUrl() {
        return ad.getAppIconUrl();
    }

    @Override
    public String getImageUrl() {
        // The first image when there is one, else the icon.
        return ad.getImageList() != null && ad.getImageList().size() > 0
                ? ad.getImageList().get(0).getImageUrl()
                : ad.getAppIconUrl();
    }

    @Override
    public String getActionText() {
        return ad.getActionDescription();
    }

    @Override
    public double getRating() {
        return ad.getAppScore();
    }

    @Override
    public void registerView(ViewGroup convertedView, ViewGroup container,
                             List<View> clickableViewList,
                             List<View> creativeViewList, MGFeedAd.FeedADInteractCallback listener) {
        platform.registerViewForInteraction(convertedView, container, clickableViewList,
                creativeViewList, ad, listener);
    }

    @Override
    public void release() {
        platform.release(ad);
    }
}
