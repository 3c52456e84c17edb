/*
 * Plain stand-in for the Valretix mediation SDK (an ad service not in the project): the layout
 * that wraps a feed ad's view. It fetches no image: the holder is a plain grey view under the ad
 * view, shown while the ad has a holder image.
 */
package com.valretix.platform.feed;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

public class FeedAdLayout extends FrameLayout {

    private final View mHolderView;
    private View mAdView;

    public FeedAdLayout(Context context) {
        super(context);
        mHolderView = new View(context);
        mHolderView.setBackgroundColor(Color.LTGRAY);
        addView(mHolderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setHolderImageUrl(String url) {
        mHolderView.setVisibility(TextUtils.isEmpty(url) ? View.GONE : View.VISIBLE);
    }

    /**
     * Puts the ad view over the holder, in place of the one before.
     */
    public void updateAdView(View adView) {
        if (mAdView != null) {
            removeView(mAdView);
        }
        mAdView = adView;
        addView(adView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
