/*
 * Plain stand-in for the Valretix mediation SDK (an ad service not in the project): the base of a
 * reward video adapter.
 */
package com.valretix.platform.video;

import android.app.Activity;

import com.valretix.listener.VideoEventListener;

public abstract class BaseVideoPlatform {

    /**
     * The stand-in has no price levels, so this stays 0 and reports carry the plain DSP name.
     */
    protected int platformPriceLevel;

    public abstract String getPlatformName();

    /**
     * @return 0 before preload, 1 loading, 2 ready, 3 shown, 4 failed
     */
    public abstract int getStatusCode();

    public abstract boolean isSDKIncluded();

    public abstract String[] requiredPermission();

    public abstract void preload(Activity activity, String appKey, String blockId, String appSecret,
                                 VideoEventListener listener);

    public abstract void show(Activity activity, String blockId, String ourBlockId);
}
