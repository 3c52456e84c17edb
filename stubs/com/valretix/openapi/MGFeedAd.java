/*
 * Plain stand-in for the Valretix mediation SDK (an ad service not in the project): the feed ad
 * API, of which only the interaction callback is used.
 */
package com.valretix.openapi;

public final class MGFeedAd {

    private MGFeedAd() {
    }

    public interface FeedADInteractCallback {

        void onClick();

        void onShow();
    }
}
