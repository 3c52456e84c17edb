/*
 * Wraps one loaded TTDrawFeedAd as an MGFeedData: text, images and score are read straight from
 * the SDK ad, and view registration goes back to the TTDrawFeed that created it, which keys its
 * lookup table by the same ad object.
 */
package com.valretix.room_toutiao.platform.feed;

import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.valretix.ads.api.MGFeedData;
import com.valretix.openapi.MGFeedAd;

import java.util.List;

/**
 * 头条feedAd中间层转换类
 */
public class TTDrawFeedData implements MGFeedData {

    private TTDrawFeed platform;
    private TTDrawFeedAd ad;

    public TTDrawFeedData(TTDrawFeed platform, TTDrawFeedAd ttDrawFeedAd) {
        this.platform = platform;
        this.ad = ttDrawFeedAd;
    }

    @Override
    public String getTitle() {
        return ad.getTitle();
    }

    @Override
    public String getDescription() {
        return ad.getDescription();
    }

    @Override
    public String getIconUrl() {
        return ad.getIcon().getImageUrl();
    }

    @Override
    public String getImageUrl() {
        // Uses the first image in the list and falls back to the icon URL when the list is null or
        // empty.
        return ad.getImageList() != null && ad.getImageList().size() > 0
                ? ad.getImageList().get(0).getImageUrl()
                : ad.getIcon().getImageUrl();
    }

    @Override
    public String getActionText() {
        return ad.getButtonText();
    }

    @Override
    public double getRating() {
        return ad.getAppScore();
    }

    @Override
    public void registerView(ViewGroup convertedView, ViewGroup container,
                             List<View> clickableViewList,
                             List<View> creativeViewList, MGFeedAd.FeedADInteractCallback listener) {
        // Passes the raw ad, not this wrapper, because TTDrawFeed's table is keyed by the SDK
        // object.
        platform.registerViewForInteraction(convertedView, container, clickableViewList,
                creativeViewList, ad, listener);
    }

    @Override
    public void release() {

    }
}
