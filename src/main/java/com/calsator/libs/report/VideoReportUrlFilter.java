/*
 * Fills the tracking URLs of a video ad for any of its steps. Every public filter passes straight
 * to format, so the step chosen does not change which macros are filled. format builds a map of
 * the current time and the bean's duration, width and height. ReportUrlFormatter.replace then
 * writes those values into a new array.
 */
package com.calsator.libs.report;

import com.calsator.libs.bean.VideoBean;

import java.util.HashMap;
import java.util.Map;

/**
 * 视频广告上报url过滤器: replaces the macros of a video ad's tracking URLs with the video bean's
 * values (time, the video's duration and size). Like ReportUrlFilter, null or empty input comes
 * back as it is.
 */
public class VideoReportUrlFilter {

    private static String[] format(VideoBean video, String[] urls) {
        // In these cases the caller gets its own array object back, not a copy; otherwise the
        // result is always a new array.
        if (urls == null || urls.length < 1 || video == null) {
            return urls;
        }
        Map<String, String> values = new HashMap<String, String>();
        // The time is read once per call, so every URL in one array carries the same timestamp.
        values.put(ReportUrlFormatter.TIMESTAMP, String.valueOf(System.currentTimeMillis()));
        // These three values come from the bean as they stand; replace skips a null one, so, for
        // example, a null videoWidth leaves __WIDTH__ in the URL as written.
        values.put(ReportUrlFormatter.VIDEO_TIME, video.videoDuration);
        values.put(ReportUrlFormatter.WIDTH, video.videoWidth);
        values.put(ReportUrlFormatter.HEIGHT, video.videoHeight);
        // Macros with no entry here, such as __DOWN_X__ or __BEGIN_TIME__, pass through unchanged.
        return ReportUrlFormatter.replace(urls, values);
    }

    /**
     * Like the 21 filters below it, this adds nothing to format, so a null bean gives the URLs
     * back unformatted.
     */
    public static String[] filterShow(VideoBean video, String[] urls) {
        return format(video, urls);
    }

    public static String[] filterClick(VideoBean video, String[] urls) {
        return format(video, urls);
    }

    public static String[] filterDownloadStart(VideoBean video, String[] urls) {
        return format(video, urls);
    }

    public static String[] filterDownloadFinish(VideoBean video, String[] urls) {
        return format(video, urls);
    }

    public static String[] filterInstallStart(VideoBean video, String[] urls) {
        return format(video, urls);
    }

    public static String[] filterInstallFinish(VideoBean video, String[] urls) {
        return format(video, urls);
    }

    public static String[] filterAppOpen(VideoBean video, String[] urls) {
        return format(video, urls);
    }

    public static String[] filterDeepLinkSuccess(VideoBean video, String[] urls) {
        return format(video, urls);
    }

    public static String[] filterDeepLinkFail(VideoBean video, String[] urls) {
        return format(video, urls);
    }

    public static String[] filterVideoLoaded(VideoBean video, String[] urls) {
        return format(video, urls);
    }

    public static String[] filterPlayStart(VideoBean video, String[] urls) {
        return format(video, urls);
    }

    public static String[] filterPlayEnd(VideoBean video, String[] urls) {
        return format(video, urls);
    }

    public static String[] filterPause(VideoBean video, String[] urls) {
        return format(video, urls);
    }

    public static String[] filterPlayError(VideoBean video, String[] urls) {
        return format(video, urls);
    }

    public static String[] filterClose(VideoBean video, String[] urls) {
        return format(video, urls);
    }

    public static String[] filterProgress(VideoBean video, String[] urls) {
        return format(video, urls);
    }

    public static String[] filterMidClose(VideoBean video, String[] urls) {
        return format(video, urls);
    }

    public static String[] filterReplay(VideoBean video, String[] urls) {
        return format(video, urls);
    }

    public static String[] filterVoiceOn(VideoBean video, String[] urls) {
        return format(video, urls);
    }

    public static String[] filterVoiceOff(VideoBean video, String[] urls) {
        return format(video, urls);
    }

    public static String[] filterLandingShow(VideoBean video, String[] urls) {
        return format(video, urls);
    }

    public static String[] filterLandingPage(VideoBean video, String[] urls) {
        return format(video, urls);
    }
}
