package com.calsator.libs.report;

import com.calsator.libs.bean.FlashBean;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Replaces the macros of tracking URLs with a bean's values. Every macro is listed here; each
 * format method replaces its own set and leaves other text as it is.
 */
public class ReportUrlFormatter {

    public static final String DOWN_X = "__DOWN_X__";//按下x坐标，px
    public static final String DOWN_Y = "__DOWN_Y__";//按下y坐标
    public static final String UP_X = "__UP_X__";//抬起x坐标
    public static final String UP_Y = "__UP_Y__";//抬起y坐标
    public static final String WIDTH = "__WIDTH__";//广告宽度，px
    public static final String HEIGHT = "__HEIGHT__";//广告高度，px
    public static final String TIMESTAMP = "__TS__";//当前时间，毫秒
    public static final String VIDEO_TIME = "__VIDEO_TIME__";//视频时长，秒
    public static final String BEGIN_TIME = "__BEGIN_TIME__";//播放开始位置，秒
    public static final String END_TIME = "__END_TIME__";//播放结束位置，秒

    private static final String[] COMMON = {DOWN_X, DOWN_Y, UP_X, UP_Y, WIDTH, HEIGHT, TIMESTAMP};
    private static final String[] PLAY = {VIDEO_TIME, TIMESTAMP};
    private static final String[] PLAY_RECORD = {VIDEO_TIME, BEGIN_TIME, END_TIME, TIMESTAMP};
    private static final String[] ALL = {DOWN_X, DOWN_Y, UP_X, UP_Y, WIDTH, HEIGHT, TIMESTAMP,
            VIDEO_TIME, BEGIN_TIME, END_TIME};

    /**
     * Touch positions, view size and time.
     */
    public static String[] formatCommon(String[] urls, FlashBean bean) {
        return format(urls, bean, COMMON);
    }

    /**
     * The video's duration and time.
     */
    public static String[] formatPlay(String[] urls, FlashBean bean) {
        return format(urls, bean, PLAY);
    }

    /**
     * A whole play of the video: from 0 to its duration, and time.
     */
    public static String[] formatPlayRecord(String[] urls, FlashBean bean) {
        return format(urls, bean, PLAY_RECORD);
    }

    /**
     * Every macro.
     */
    public static String[] formatCombined(String[] urls, FlashBean bean) {
        return format(urls, bean, ALL);
    }

    private static String[] format(String[] urls, FlashBean bean, String[] macros) {
        Map<String, String> values = new HashMap<String, String>();
        values.put(DOWN_X, String.valueOf(bean.downX));
        values.put(DOWN_Y, String.valueOf(bean.downY));
        values.put(UP_X, String.valueOf(bean.upX));
        values.put(UP_Y, String.valueOf(bean.upY));
        values.put(WIDTH, String.valueOf(bean.viewWidth));
        values.put(HEIGHT, String.valueOf(bean.viewHeight));
        values.put(TIMESTAMP, String.valueOf(System.currentTimeMillis()));
        values.put(VIDEO_TIME, String.valueOf(bean.videoDuration));
        values.put(BEGIN_TIME, "0");
        values.put(END_TIME, String.valueOf(bean.videoDuration));
        values.keySet().retainAll(Arrays.asList(macros));
        return replace(urls, values);
    }

    /**
     * A new array with each macro in values replaced in each URL (a null value leaves its macro);
     * null stays null.
     */
    static String[] replace(String[] urls, Map<String, String> values) {
        if (urls == null) {
            return null;
        }
        String[] formatted = new String[urls.length];
        for (int i = 0; i < urls.length; i++) {
            String url = urls[i];
            if (url != null) {
                for (Map.Entry<String, String> value : values.entrySet()) {
                    if (value.getValue() != null) {
                        url = url.replace(value.getKey(), value.getValue());
                    }
                }
            }
            formatted[i] = url;
        }
        return formatted;
    }
}
