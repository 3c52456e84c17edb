/*
 * Plain stand-in for the Valretix mediation SDK (an ad service not in the project): one loaded
 * feed ad, as the adapters hand it to the host.
 */
package com.valretix.ads.api;

import android.view.View;
import android.view.ViewGroup;

import com.valretix.openapi.MGFeedAd;

import java.util.List;

public interface MGFeedData {

    String getTitle();

    String getDescription();

    String getIconUrl();

    String getImageUrl();

    String getActionText();

    double getRating();

    void registerView(ViewGroup convertView, ViewGroup adContainer, List<View> clickableViewList,
                      List<View> creativeViewList, MGFeedAd.FeedADInteractCallback listener);

    void release();
}
