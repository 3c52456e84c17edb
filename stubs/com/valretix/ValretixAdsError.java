/*
 * Plain stand-in for the Valretix mediation SDK (an ad service not in the project): its error
 * kinds. The first two codes are the ones the splash adapter reports.
 */
package com.valretix;

public enum ValretixAdsError {
    NO_FILL(10001),
    INVALID_ARGUMENT(10002),
    CONFIG_ERROR(10003),
    INTERNAL_ERROR(10004);

    private final int mCode;

    ValretixAdsError(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }

    /**
     * The error with this code; INTERNAL_ERROR for a code that has none.
     */
    public static ValretixAdsError fromCode(int code) {
        for (ValretixAdsError error : values()) {
            if (error.mCode == code) {
                return error;
            }
        }
        return INTERNAL_ERROR;
    }
}
