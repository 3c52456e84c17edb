package com.calsator.libs.platform;

import com.calsator.libs.bean.FlashBean;
import com.calsator.libs.http.HttpCallback;
import com.calsator.libs.http.HttpExecutor;
import com.calsator.libs.http.HttpRequest;
import com.calsator.libs.utils.AdLauncher;
import com.calsator.libs.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Download ads of the GDT platform: their click URL does not lead to the file, it answers with the
 * real download link as a JSON object {"downloadUrl": …, "apkName": …, "md5": …}.
 */
public class PlatformGDT {

    public static final String PLATFORM = "gdt";

    public static boolean isGdtAd(FlashBean bean) {
        return bean != null && PLATFORM.equalsIgnoreCase(bean.platform) && bean.actionType == AdLauncher.ACTION_DOWNLOAD;
    }

    /**
     * Asks the click URL, the bean's first action URL, for the download link through the HTTP
     * layer. An error, or an answer without a download link, is a failure.
     */
    public static void requestDownloadInfo(FlashBean bean, final GdtCallback callback) {
        HttpRequest request = new HttpRequest();
        request.url = bean.actionUrls != null && bean.actionUrls.length > 0 ? bean.actionUrls[0] : null;
        HttpExecutor.getInstance().execute(request, new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject info = new JSONObject(response);
                    String downloadUrl = info.optString("downloadUrl");
                    if (!StringUtils.isEmpty(downloadUrl)) {
                        callback.onSuccess(downloadUrl, info.optString("apkName"), info.optString("md5"));
                        return;
                    }
                } catch (JSONException e) {
                    // not the answer of a download ad
                }
                callback.onFailure();
            }

            @Override
            public void onError(String message) {
                callback.onFailure();
            }
        });
    }

    /**
     * Writes the download link's answer on the bean, which is returned.
     */
    public static FlashBean applyDownloadInfo(FlashBean bean, String downloadUrl, String apkName, String md5) {
        bean.downloadUrl = downloadUrl;
        bean.apkName = apkName;
        bean.md5 = md5;
        return bean;
    }
}
