/*
 * Prepares report URL arrays for a flash advert by handing them to ReportUrlFormatter, with the
 * formatter chosen by event kind. Every filter except passThrough first returns the given array
 * untouched when it is null or empty, or when flash is null. In those cases callers get the same
 * reference back, and the formatter only ever sees a non-empty array together with a bean. Start,
 * click, download, install, app-open, deep-link and play events share formatCommon. Pause, error,
 * close and replay use formatPlay, and play-record has its own formatter.
 */
package com.calsator.libs.report;

import com.calsator.libs.bean.FlashBean;

/**
 * 上报url过滤器
 *
 */
public class ReportUrlFilter {
    /**
     * Example: an empty array comes back as that same empty array without formatting, while a
     * one-element array with a non-null flash goes through formatCommon.
     */
    public static String[] filterStart(FlashBean flash, String[] urls) {
        if (urls == null || urls.length < 1 || flash == null) {
            return urls;
        }
        return ReportUrlFormatter.formatCommon(urls, flash);
    }

    public static String[] filterClick(FlashBean flash, String[] urls) {
        if (urls == null || urls.length < 1 || flash == null) {
            return urls;
        }
        return ReportUrlFormatter.formatCommon(urls, flash);
    }

    public static String[] filterDownloadStart(FlashBean flash, String[] urls) {
        if (urls == null || urls.length < 1 || flash == null) {
            return urls;
        }
        return ReportUrlFormatter.formatCommon(urls, flash);
    }

    public static String[] filterDownloadEnd(FlashBean flash, String[] urls) {
        if (urls == null || urls.length < 1 || flash == null) {
            return urls;
        }
        return ReportUrlFormatter.formatCommon(urls, flash);
    }

    public static String[] filterInstallStart(FlashBean flash, String[] urls) {
        if (urls == null || urls.length < 1 || flash == null) {
            return urls;
        }
       return ReportUrlFormatter.formatCommon(urls, flash);
    }

    public static String[] filterInstallEnd(FlashBean flash, String[] urls) {
        if (urls == null || urls.length < 1 || flash == null) {
            return urls;
        }
        return ReportUrlFormatter.formatCommon(urls, flash);
    }

    public static String[] filterAppOpen(FlashBean flash, String[] urls) {
        if (urls == null || urls.length < 1 || flash == null) {
            return urls;
        }
        return ReportUrlFormatter.formatCommon(urls, flash);
    }

    public static String[] filterDeepLink(FlashBean flash, String[] urls) {
        if (urls == null || urls.length < 1 || flash == null) {
            return urls;
        }
        return ReportUrlFormatter.formatCommon(urls, flash);
    }

    public static String[] filterDeepLinkFail(FlashBean flash, String[] urls) {
        if (urls == null || urls.length < 1 || flash == null) {
            return urls;
        }
        return ReportUrlFormatter.formatCommon(urls, flash);
    }

    public static String[] filterPlay(FlashBean flash, String[] urls) {
        if (urls == null || urls.length < 1 || flash == null) {
            return urls;
        }
        return ReportUrlFormatter.formatCommon(urls, flash);
    }

    /**
     * Unlike filterPlay above, which uses the common formatter, this routes through
     * formatPlayRecord.
     */
    public static String[] filterPlayRecord(FlashBean flash, String[] urls) {
        if (urls == null || urls.length < 1 || flash == null) {
            return urls;
        }
        return ReportUrlFormatter.formatPlayRecord(urls, flash);
    }

    /**
     * Runs no checks and no formatting, so urls come back as given even when flash is set, and
     * null stays null.
     */
    public static String[] passThrough(FlashBean flash, String[] urls) {
        return urls;
    }

    /**
     * Two passes in a fixed order: formatPlay runs first and its result is fed to formatCombined.
     * As a result, formatCombined works on formatPlay's output rather than on the raw urls.
     */
    public static String[] filterCombined(FlashBean flash, String[] urls) {
        if (urls == null || urls.length < 1 || flash == null) {
            return urls;
        }

        return ReportUrlFormatter.formatCombined(ReportUrlFormatter.formatPlay(urls, flash), flash);
    }

    /**
     * Pause, error, close and replay all share formatPlay, so changing that formatter changes all
     * four reports.
     */
    public static String[] filterPause(FlashBean flash, String[] urls) {
        if (urls == null || urls.length < 1 || flash == null) {
            return urls;
        }
        return ReportUrlFormatter.formatPlay(urls, flash);
    }

    public static String[] filterError(FlashBean flash, String[] urls) {
        if (urls == null || urls.length < 1 || flash == null) {
            return urls;
        }
        return ReportUrlFormatter.formatPlay(urls, flash);
    }

    public static String[] filterClose(FlashBean flash, String[] urls) {
        if (urls == null || urls.length < 1 || flash == null) {
            return urls;
        }
        return ReportUrlFormatter.formatPlay(urls, flash);
    }

    public static String[] filterReplay(FlashBean flash, String[] urls) {
        if (urls == null || urls.length < 1 || flash == null) {
            return urls;
        }
        return ReportUrlFormatter.formatPlay(urls, flash);
    }
}
