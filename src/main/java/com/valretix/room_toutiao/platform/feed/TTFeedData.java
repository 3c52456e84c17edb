/*
 * Wraps one SDK feed ad as an MGFeedData: content getters read straight from the SDK ad, while
 * registerView and release hand the SDK ad back to the adapter that created it, which holds the
 * per-ad layout and data maps.
 */
package com.valretix.room_toutiao.platform.feed;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.valretix.ads.api.MGFeedData;
import com.valretix.openapi.MGFeedAd;
import com.valretix.platform.feed.BaseFeedAdAdapter;

import java.util.List;

class TTFeedData implements MGFeedData {

    private BaseFeedAdAdapter mAdAdapter;
    private TTFeedAd mRealTTFeedAd;

    public TTFeedData(BaseFeedAdAdapter adapter, TTFeedAd feedAd) {
        mAdAdapter = adapter;
        mRealTTFeedAd = feedAd;
    }

    /**
     * Always 1 for this wrapper, whatever the ad's image mode.
     */
    public int getType() {
        return 1;
    }

    @Override
    public String getTitle() {
        return mRealTTFeedAd.getTitle();
    }

    @Override
    public String getDescription() {
        return mRealTTFeedAd.getDescription();
    }

    @Override
    public String getIconUrl() {
        return mRealTTFeedAd.getIcon().getImageUrl();
    }

    @Override
    public String getImageUrl() {
        return mRealTTFeedAd.getImageList().get(0).getImageUrl();
    }

    @Override
    public String getActionText() {
        return getActionTextEx();
    }

    /**
     * Uses the SDK button text when it is non-empty; otherwise interaction types 5 and 4 get their
     * own labels, and every other value, including 2 and 3, gets the initial default label.
     */
    private String getActionTextEx() {
        String result = "查看详情";
        if (TextUtils.isEmpty(mRealTTFeedAd.getButtonText())) {
            // Fall back to a label chosen by interaction type.
            switch (mRealTTFeedAd.getInteractionType()) {
                case 5:
                    result = "立即拨打";
                    break;
                case 4:
                    result = "立即下载";
                    break;
                case 2:
                case 3:
                default:
                    result = "查看详情";
                    break;
            }
        } else {
            result = mRealTTFeedAd.getButtonText();
        }
        return result;
    }

    @Override
    public double getRating() {
        // Fixed rating of 10.0; the SDK ad is not consulted.
        return 10.0;
    }

    @Override
    public void registerView(ViewGroup convertView, ViewGroup adContainer,
      List<View> clickableViewList, List<View> creativeViewList, final MGFeedAd.FeedADInteractCallback listener) {
        // Passes the wrapped SDK ad as the key, so the adapter finds this wrapper in its data
        // table; a null adapter makes this a no-op.
        if (mAdAdapter != null) {
            mAdAdapter.registerViewForInteraction(convertView, adContainer, clickableViewList,
              creativeViewList, mRealTTFeedAd, listener);
        }
    }

    @Override
    public void release() {
        // Lets the adapter drop its cached layout and wrapper for this ad.
        if (mAdAdapter != null) {
            mAdAdapter.release(mRealTTFeedAd);
        }
    }
}
