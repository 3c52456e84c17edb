/*
 * Pairs an int code with its message, both fixed at construction. The four predefined errors use
 * codes 1001 to 1004, and callers may create others.
 */
package com.calsator.libs.config;

/**
 * An error a listener gets through onAdError(getCode(), getMessage()).
 */
public class ErrorCode {

    public static final ErrorCode NO_DATA = new ErrorCode(1001, "无数据");
    public static final ErrorCode IMAGE_ERROR = new ErrorCode(1002, "图片加载失败");
    public static final ErrorCode NETWORK_ERROR = new ErrorCode(1003, "网络错误");
    public static final ErrorCode LIBRARY_MISSING = new ErrorCode(1004, "缺少依赖库");

    /**
     * Final, so a shared constant's values cannot change.
     */
    private final int code;
    private final String message;

    public ErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
