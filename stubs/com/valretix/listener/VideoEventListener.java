/*
 * Plain stand-in for the Valretix mediation SDK (an ad service not in the project): what a reward
 * video adapter tells the host.
 */
package com.valretix.listener;

import com.valretix.ValretixAdsError;

public interface VideoEventListener {

    void onAdLoaded(String blockId);

    void onAdLoadFailed(String blockId, ValretixAdsError error, String message);

    void onVideoStarted(String blockId, String platform);

    void onVideoClicked(String blockId);

    void onVideoFinished(String blockId, boolean userFinished);

    void onPlayFailed(String blockId);

    /**
     * @param status 1 once a showing started, 2 when it failed
     */
    void onUnlockPlatform(int status);
}
