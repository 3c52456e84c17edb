package com.ck.commlib;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  @Deprecated
  public static final String APPLICATION_ID = "com.ck.commlib";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "bm2_ab";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String APP_KEY = "YOUR_VALRETIX_APP_KEY";
  public static final String POS_ID_BANNER = "YOUR_BANNER_POS_ID";
  public static final String POS_ID_INTERSTITIAL = "YOUR_INTERSTITIAL_POS_ID";
  public static final String POS_ID_REWARD_VIDEO = "YOUR_REWARD_VIDEO_POS_ID";
  public static final String POS_ID_SPLASH = "YOUR_SPLASH_POS_ID";
  public static final String LIBRARY_PACKAGE_NAME = "com.ck.commlib";
}
