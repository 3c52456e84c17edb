package com.calsator.libs.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calsator.libs.bean.FlashBean;
import com.calsator.libs.report.FlashReportEvent;
import com.calsator.libs.service.MediaService;

/**
 * Opens what a click on an ad leads to: its deep link, its landing page in the browser, its video
 * in a player, or its download through a service.
 */
public class AdLauncher {

    /**
     * The bean's actionType of an ad whose click downloads an app.
     */
    public static final int ACTION_DOWNLOAD = 2;

    /**
     * Opens the deep link; true when the link is empty or no installed app opens it.
     */
    public static boolean failedToOpenDeepLink(Context context, String deepLink) {
        if (StringUtils.isEmpty(deepLink)) {
            return true;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return true;
        }
        return !start(context, intent);
    }

    /**
     * A download ad goes to openDownloadAd; any other ad opens its landing page, the first action
     * URL, in the browser.
     */
    public static void openAd(Context context, FlashBean bean, FlashReportEvent reportEvent, Class service) {
        if (bean.actionType == ACTION_DOWNLOAD) {
            openDownloadAd(context, bean, reportEvent, service);
        } else if (bean.actionUrls != null && bean.actionUrls.length > 0 && !StringUtils.isEmpty(bean.actionUrls[0])) {
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(bean.actionUrls[0])));
        }
    }

    /**
     * Starts the download service with the bean (extra "bean") and its report event ("report").
     */
    public static void openDownloadAd(Context context, FlashBean bean, FlashReportEvent reportEvent, Class service) {
        Intent intent = new Intent(context, service);
        intent.putExtra(MediaService.EXTRA_BEAN, bean);
        intent.putExtra(MediaService.EXTRA_REPORT, reportEvent);
        context.startService(intent);
    }

    /**
     * Plays the ad's video in a player app; with none, the click opens the ad as any other.
     */
    public static void openVideoAd(Context context, FlashBean bean, FlashReportEvent reportEvent) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(bean.videoUrl), "video/*");
        if (!start(context, intent)) {
            openAd(context, bean, reportEvent, MediaService.class);
        }
    }

    /**
     * False when no activity takes the intent.
     */
    private static boolean start(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
