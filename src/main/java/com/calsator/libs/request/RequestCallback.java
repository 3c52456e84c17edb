package com.calsator.libs.request;

/**
 * The outcome of an ad request, on the main thread; type is the request's AdRequestManager.TYPE_….
 */
public interface RequestCallback {

    void onSuccess(int type, String response);

    void onError(int type, int code, String message);
}
