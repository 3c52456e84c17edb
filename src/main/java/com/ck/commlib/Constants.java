/*
 * Compile-time placeholder strings for the ad app key and the four placement ids, plus the log tag
 * prefix; ValretixConfig falls back to BuildConfig's copies, not these.
 */
package com.ck.commlib;

public final class Constants {


    public final static String APP_KEY = "YOUR_VALRETIX_APP_KEY";

    public final static String POS_ID_SPLASH = "YOUR_SPLASH_POS_ID";

    public final static String POS_ID_REWARD_VIDEO = "YOUR_REWARD_VIDEO_POS_ID";

    public final static String POS_ID_INTERSTITIAL = "YOUR_INTERSTITIAL_POS_ID";

    public final static String POS_ID_BANNER = "YOUR_BANNER_POS_ID";

    /**
     * Prefix for log tags; MainActivity, for example, logs as "ValretixMainActivity".
     */
    public static final String TAG = "Valretix";
}
