package com.calsator.libs.request;

import com.calsator.libs.config.ErrorCode;
import com.calsator.libs.http.HttpCallback;
import com.calsator.libs.http.HttpExecutor;
import com.calsator.libs.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the QY ad server for ads. Each request is a JSON POST of the slot (id, key), the ad type and
 * the wanted size; the server answers with a JSON array of ads (see FlashBean.parseList).
 */
public class AdRequestManager {

    /**
     * System property with the ad server's URL, read on each request.
     */
    public static final String SERVER_PROPERTY = "qy.ad.server";
    public static final String DEFAULT_SERVER = "http://ad.example.com/ad";

    /**
     * Request types, the adType the showing views give the bean.
     */
    public static final int TYPE_BANNER = 2;
    public static final int TYPE_INTERSTITIAL = 3;
    public static final int TYPE_NATIVE = 5;

    private static final AdRequestManager INSTANCE = new AdRequestManager();

    public static AdRequestManager getInstance() {
        return INSTANCE;
    }

    public void requestBanner(String id, String key, int width, int height, RequestCallback callback) {
        request(TYPE_BANNER, id, key, width, height, callback);
    }

    public void requestNative(String id, String key, int width, int height, RequestCallback callback) {
        request(TYPE_NATIVE, id, key, width, height, callback);
    }

    public void requestInterstitial(String id, String key, int width, int height, RequestCallback callback) {
        request(TYPE_INTERSTITIAL, id, key, width, height, callback);
    }

    /**
     * A failed request reaches the callback as NETWORK_ERROR's code with the HTTP layer's message.
     */
    private void request(final int type, String id, String key, int width, int height, final RequestCallback callback) {
        HttpRequest request = new HttpRequest();
        request.url = System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
        request.method = "POST";
        request.contentType = "application/json";
        try {
            request.body = new JSONObject().put("id", id).put("key", key).put("adType", type)
                    .put("width", width).put("height", height).toString();
        } catch (JSONException e) {
            // only thrown for numbers that are not finite
        }
        HttpExecutor.getInstance().execute(request, new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                if (callback != null) {
                    callback.onSuccess(type, response);
                }
            }

            @Override
            public void onError(String message) {
                if (callback != null) {
                    callback.onError(type, ErrorCode.NETWORK_ERROR.getCode(), message);
                }
            }
        });
    }
}
