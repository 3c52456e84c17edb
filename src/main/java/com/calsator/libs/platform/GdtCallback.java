package com.calsator.libs.platform;

/**
 * The answer to PlatformGDT.requestDownloadInfo, on the main thread.
 */
public interface GdtCallback {

    void onSuccess(String downloadUrl, String apkName, String md5);

    void onFailure();
}
