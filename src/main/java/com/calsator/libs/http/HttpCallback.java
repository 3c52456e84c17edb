package com.calsator.libs.http;

/**
 * The outcome of one HttpTask, called on the main thread.
 */
public interface HttpCallback {

    /**
     * The body of a 200 response.
     */
    void onSuccess(String response);

    /**
     * Any other response code, a bad URL or a failed connection; message may be null.
     */
    void onError(String message);
}
