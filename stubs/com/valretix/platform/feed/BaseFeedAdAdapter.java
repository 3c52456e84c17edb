/*
 * Plain stand-in for the Valretix mediation SDK (an ad service not in the project): the base of a
 * feed adapter. The host sets its third-party fields with setThirdPartyInfo, then preloads it.
 */
package com.valretix.platform.feed;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.valretix.ads.api.FeedAdLoadListener;
import com.valretix.core.bean.AdRequest;
import com.valretix.core.helper.MainThreadScheduler;
import com.valretix.openapi.MGFeedAd;

import java.util.List;

public abstract class BaseFeedAdAdapter {

    protected String mThirdPartyAppKey;
    protected String mThirdPartyBlockId;
    /**
     * The platform's name, as the adapter's reports carry it.
     */
    protected String mSolicitedPlatformName;

    public void setThirdPartyInfo(String thirdPartyAppKey, String thirdPartyBlockId,
                                  String solicitedPlatformName) {
        mThirdPartyAppKey = thirdPartyAppKey;
        mThirdPartyBlockId = thirdPartyBlockId;
        mSolicitedPlatformName = solicitedPlatformName;
    }

    public abstract int getStatusCode();

    public abstract boolean isTimeout();

    public abstract boolean isSDKIncluded();

    public boolean isSupported() {
        return true;
    }

    public abstract void preload(Context context, AdRequest request, FeedAdLoadListener loadListener);

    public abstract void registerViewForInteraction(ViewGroup convertView, ViewGroup adContainer,
                                                    List<View> clickableViewList, List<View> creativeViewList,
                                                    Object feedAd, MGFeedAd.FeedADInteractCallback callback);

    public abstract void release(Object feedAd);

    /**
     * Posts the task to the main thread; it runs after the caller's current work.
     */
    protected void postTask(Runnable task) {
        MainThreadScheduler.runOnUiThread(task);
    }

    protected boolean isVisibleToUser(View view) {
        return view != null && view.isShown() && view.getGlobalVisibleRect(new Rect());
    }
}
