/*
 * Sends one HTTP request for each non-empty tracking URL, in array order, through the shared
 * HttpExecutor. It only logs each outcome: nothing is retried or passed back to the caller.
 */
package com.calsator.libs.request;

import com.calsator.libs.http.HttpCallback;
import com.calsator.libs.http.HttpExecutor;
import com.calsator.libs.http.HttpRequest;
import com.calsator.libs.utils.Logger;
import com.calsator.libs.utils.StringUtils;

/**
 * Sends tracking URLs.
 */
public class ReportRequest {

    /**
     * Created eagerly and holds no state, so every caller shares the one instance.
     */
    private static final ReportRequest INSTANCE = new ReportRequest();

    public static ReportRequest getInstance() {
        return INSTANCE;
    }

    /**
     * Sends a GET to each URL through the HTTP layer. Null, an empty array and empty URLs send
     * nothing.
     */
    public void report(String[] urls) {
        if (urls == null) {
            return;
        }
        // url is final so that each callback can log which URL succeeded or failed.
        for (final String url : urls) {
            if (StringUtils.isEmpty(url)) {
                continue;
            }
            HttpRequest request = new HttpRequest();
            request.url = url;
            HttpExecutor.getInstance().execute(request, new HttpCallback() {
                @Override
                public void onSuccess(String response) {
                    Logger.log("MyHTTP:", "上报成功:" + url);
                }

                @Override
                public void onError(String message) {
                    Logger.log("MyHTTP:", "上报失败:" + url + " " + message);
                }
            });
        }
    }
}
