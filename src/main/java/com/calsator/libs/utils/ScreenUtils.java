package com.calsator.libs.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen sizes from the system's display metrics, so no Context is needed.
 */
public class ScreenUtils {

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int dp2px(int dp) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return Math.round(dp * metrics.density);
    }
}
