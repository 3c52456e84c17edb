/*
 * Plain stand-in for the Valretix mediation SDK (an ad service not in the project): its entry
 * point. Init only keeps the application context and the app key; no server, waterfall or config
 * download.
 */
package com.valretix;

import android.app.Activity;
import android.text.TextUtils;

import com.valretix.common.utils.LogUtil;
import com.valretix.core.ClientProperties;
import com.valretix.core.helper.MainThreadScheduler;

public final class ValreTixAdSDK {

    private static final String TAG = "ValretixAds_SDK";

    private static String sAppKey;

    private ValreTixAdSDK() {
    }

    public interface InitCallback {

        void onSuccess();

        void onError(Throwable throwable);
    }

    /**
     * How a splash ad ended: COMPLETED after it ran its course, FAILED when it could not be shown.
     */
    public enum FinishState {
        COMPLETED,
        FAILED
    }

    /**
     * The callback comes on the main thread: onError for an empty app key, else onSuccess.
     */
    public static void init(Activity activity, final String appKey, final InitCallback callback) {
        ClientProperties.sApplicationContext = activity.getApplicationContext();
        sAppKey = appKey;
        MainThreadScheduler.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appKey)) {
                    callback.onError(new IllegalArgumentException("The app key is empty."));
                } else {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * For an activity that uses ads: keeps the application context, also when init has not run.
     */
    public static void check(Activity activity) {
        ClientProperties.sApplicationContext = activity.getApplicationContext();
        LogUtil.d(TAG, "check: appKey=" + sAppKey);
    }

    /**
     * The app key kept by init, handed to the adapters as their third-party app key.
     */
    static String getAppKey() {
        return sAppKey;
    }
}
