/*
 * Plain stand-in for the Valretix mediation SDK (an ad service not in the project): the result of
 * a feed adapter's preload.
 */
package com.valretix.ads.api;

import java.util.List;

public interface FeedAdLoadListener {

    void onAdLoaded(List<MGFeedData> ads);

    void onAdError(int code, String message);
}
