package com.calsator.libs.http;

import java.util.Map;

/**
 * One request for HttpExecutor: HttpTask sends it and hands the outcome to an HttpCallback.
 */
public class HttpRequest {

    public String url;
    public String method = "GET";
    public Map<String, String> headers;
    public String contentType;
    //只有POST发送
    public String body;
}
