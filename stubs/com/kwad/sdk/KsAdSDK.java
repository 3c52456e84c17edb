/*
 * Plain stand-in for the KuaiShou ad SDK (an ad service not in the project): its init entry and ad
 * loader. The loader fetches nothing: it builds plain ads from the scene (its position id and
 * count) and answers on the main thread; before an init with a non-empty app id, or for a position
 * id that is not positive, there is no ad.
 */
package com.kwad.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.kwad.sdk.export.i.IAdRequestManager;
import com.kwad.sdk.export.i.KsNativeAd;
import com.kwad.sdk.protocol.model.AdScene;

import java.util.ArrayList;
import java.util.List;

public class KsAdSDK {

    private static String sAppId;

    private static final IAdRequestManager AD_MANAGER = new IAdRequestManager() {
        private final Handler mHandler = new Handler(Looper.getMainLooper());

        @Override
        public void loadNativeAd(final AdScene adScene, final NativeAdListener listener) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (sAppId == null) {
                        listener.onError(40001, "SDK not initialised");
                    } else if (adScene.posId <= 0) {
                        listener.onError(40003, "No ad for position id " + adScene.posId);
                    } else {
                        List<KsNativeAd> ads = new ArrayList<>();
                        for (int i = 1; i <= adScene.adNum; i++) {
                            ads.add(new KsNativeAd(adScene.posId, i));
                        }
                        listener.onNativeAdLoad(ads);
                    }
                }
            });
        }
    };

    /**
     * Returns whether the SDK is initialised; an empty app id leaves it uninitialised.
     */
    public static synchronized boolean init(Context context, String appId) {
        if (!TextUtils.isEmpty(appId)) {
            sAppId = appId;
        }
        return sAppId != null;
    }

    public static IAdRequestManager getAdManager() {
        return AD_MANAGER;
    }
}
