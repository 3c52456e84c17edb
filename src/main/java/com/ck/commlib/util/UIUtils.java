/*
 * Converts pixels to dp and reads the screen width, both from the context's display metrics.
 */
package com.ck.commlib.util;

import android.content.Context;

public final class UIUtils {

    private UIUtils() {
    }

    public static int px2dp(Context context, float px) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest: 45 px at density 2.0 gives 22.5 + 0.5 =
        // 23.0, cast to 23.
        return (int) (px / density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
