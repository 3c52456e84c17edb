package com.calsator.libs.utils;

import com.calsator.libs.config.ErrorCode;

public class ErrorFactory {

    /**
     * The ErrorCode a listener gets for a failed request: the code and message it failed with.
     */
    public static ErrorCode create(int code, String message) {
        return new ErrorCode(code, message);
    }
}
