/*
 * Application class that sets up multidex and builds the ValretixConfig singleton at startup, so
 * the saved ad ids are loaded before any activity asks for them.
 */
package com.ck.commlib;

import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

public class CKApplication extends MultiDexApplication {
    private static final String TAG = "CKApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        MultiDex.install(this);
        ValretixConfig.getInstance(this);
    }
}
