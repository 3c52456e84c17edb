/*
 * Sends tracking URLs for a video advert's events, with one method per event. Each report method
 * reads that event's URL array from the VideoBean, passes it through the matching
 * VideoReportUrlFilter method and hands the result to the ReportRequest singleton. When the bean's
 * repeatReport is false, a per-event boolean on this object lets only the first call send its
 * URLs, and later calls pass null instead. Download, install and app-open events can also arrive
 * through the listener callbacks. Progress reports keep their once-only state on the bean's
 * checkpoints rather than here.
 */
package com.calsator.libs.report;

import com.calsator.libs.bean.VideoBean;
import com.calsator.libs.bean.VideoPlayProgressBean;
import com.calsator.libs.utils.Logger;
import com.calsator.libs.request.ReportRequest;

import java.io.Serializable;
import java.util.List;

/**
 * 视频广告上报类
 * 非重复上报模式下，每类事件只上报一次
 */
public class VideoReportEvent implements ReportEventListener, Serializable {


    /**
     * One flag per event kind, all starting false. Each is set to true by its report method the
     * first time that method runs with repeatReport false, and no report method clears it.
     * Suppression therefore lasts as long as this object, and the flags travel with it when it is
     * serialized.
     */
    private boolean showReported = false;
    private boolean clickReported = false;
    private boolean deepLinkSuccessReported = false;
    private boolean deepLinkFailReported = false;
    private boolean playStartReported = false;
    private boolean playEndReported = false;
    private boolean extraReported = false;
    private boolean pauseReported = false;
    private boolean loadReported = false;
    private boolean errorReported = false;
    private boolean closeReported = false;
    private boolean downloadStartReported = false;
    private boolean downloadFinishReported = false;
    private boolean installStartReported = false;
    private boolean installFinishReported = false;
    private boolean appOpenReported = false;
    private boolean midCloseReported = false;
    private boolean replayReported = false;
    private boolean voiceOnReported = false;
    private boolean voiceOffReported = false;
    private boolean landingShowReported = false;
    private boolean landingClickReported = false;
    private boolean landingCloseReported = false;

    /**
     * Prepended to every log line under the "MyHTTP:" tag, so video advert messages can be told
     * apart from other reports.
     */
    private String logPrefix = "视频广告-";


    /**
     * The five listener callbacks take Object and cast it to VideoBean, so any other type throws
     * ClassCastException. A null argument passes the cast and is then dropped by the report
     * method's null check.
     */
    @Override
    public void onAppOpen(Object videoBean) {
        reportAppOpen((VideoBean) videoBean);
    }

    @Override
    public void onInstallFinish(Object videoBean) {
        reportInstallFinish((VideoBean) videoBean);
    }

    @Override
    public void onInstallStart(Object videoBean) {
        reportInstallStart((VideoBean) videoBean);
    }

    @Override
    public void onDownloadFinish(Object videoBean) {
        reportDownloadFinish((VideoBean) videoBean);
    }

    @Override
    public void onDownloadStart(Object videoBean) {
        reportDownloadStart((VideoBean) videoBean);
    }

    /**
     * Pattern shared by every report method below: the filter runs first, even when its result
     * will be thrown away, and only then can the once-only check replace it with null. Example
     * with repeatReport false: the first call sets showReported and sends the filtered URLs, and a
     * second call finds the flag set and passes null to report. With repeatReport true the flag is
     * neither read nor written, so every call sends.
     */
    public void reportShow(VideoBean videoBean) {
        if (videoBean != null) {
            String[] show = VideoReportUrlFilter.filterShow(videoBean, videoBean.reportVideoShowUrls);

            if (!videoBean.repeatReport) {
                if (showReported) {
                    show = null;
                } else {
                    showReported = true;
                }
            }

            // Logged on every call with a non-null bean, including calls whose URLs were just
            // suppressed, so a log line does not prove that URLs were sent.
            Logger.log("MyHTTP:", logPrefix + "展示上报");

            ReportRequest.getInstance().report(show);
        }
    }

    /**
     * 点击上报
     */
    public void reportClick(VideoBean videoBean) {
        // Same once-only scheme as reportShow, keyed on clickReported and the bean's click URL
        // array.
        if (videoBean != null) {
            String[] clicks = VideoReportUrlFilter.filterClick(videoBean, videoBean.reportVideoClickUrls);
            if (!videoBean.repeatReport) {
                if (clickReported) {
                    clicks = null;
                } else {
                    clickReported = true;
                }
            }

            Logger.log("MyHTTP:", logPrefix + "点击上报");

            ReportRequest.getInstance().report(clicks);
        }
    }

    /**
     * 下载开始上报
     */
    public void reportDownloadStart(VideoBean videoBean) {
        // Reached directly or through onDownloadStart, and both paths share downloadStartReported,
        // so only one of them sends under non-repeat mode.
        if (videoBean != null) {
            String[] downloadStarts = VideoReportUrlFilter.filterDownloadStart(videoBean, videoBean.reportDownBeginLoadUrls);
            if (!videoBean.repeatReport) {
                if (downloadStartReported) {
                    downloadStarts = null;
                } else {
                    downloadStartReported = true;
                }
            }

            Logger.log("MyHTTP:", logPrefix + "开始下载上报");

            ReportRequest.getInstance().report(downloadStarts);
        }
    }

    /**
     * 下载完成上报
     */
    public void reportDownloadFinish(VideoBean videoBean) {
        // Reached directly or through onDownloadFinish, with downloadFinishReported shared by both
        // paths.
        if (videoBean != null) {
            String[] downloadFinishes = VideoReportUrlFilter.filterDownloadFinish(videoBean, videoBean.reportDownloadCompleteUrls);
            if (!videoBean.repeatReport) {
                if (downloadFinishReported) {
                    downloadFinishes = null;
                } else {
                    downloadFinishReported = true;
                }
            }

            Logger.log("MyHTTP:", logPrefix + "下载完成上报");

            ReportRequest.getInstance().report(downloadFinishes);
        }
    }

    public void reportInstallStart(VideoBean videoBean) {
        // Also the target of onInstallStart, guarded by installStartReported.
        if (videoBean != null) {
            String[] installStarts = VideoReportUrlFilter.filterInstallStart(videoBean, videoBean.reportInstallBeginLoadUrls);
            if (!videoBean.repeatReport) {
                if (installStartReported) {
                    installStarts = null;
                } else {
                    installStartReported = true;
                }
            }

            Logger.log("MyHTTP:", logPrefix + "开始安装上报");

            ReportRequest.getInstance().report(installStarts);
        }
    }

    /**
     * 安装完成上报
     */
    public void reportInstallFinish(VideoBean videoBean) {
        // Also the target of onInstallFinish, guarded by installFinishReported.
        if (videoBean != null) {
            String[] installFinishes = VideoReportUrlFilter.filterInstallFinish(videoBean, videoBean.reportInstallCompleteUrls);
            if (!videoBean.repeatReport) {
                if (installFinishReported) {
                    installFinishes = null;
                } else {
                    installFinishReported = true;
                }
            }

            Logger.log("MyHTTP:", logPrefix + "安装完成上报");

            ReportRequest.getInstance().report(installFinishes);
        }
    }

    /**
     * 打开app上报
     */
    public void reportAppOpen(VideoBean videoBean) {
        // Also the target of onAppOpen, guarded by appOpenReported.
        if (videoBean != null) {
            String[] appOpens = VideoReportUrlFilter.filterAppOpen(videoBean, videoBean.reportAppActivationUrls);
            if (!videoBean.repeatReport) {
                if (appOpenReported) {
                    appOpens = null;
                } else {
                    appOpenReported = true;
                }
            }

            Logger.log("MyHTTP:", logPrefix + "app打开上报");

            ReportRequest.getInstance().report(appOpens);
        }
    }

    /**
     * deepLink成功上报
     */
    public void reportDeepLinkSuccess(VideoBean videoBean) {
        // Success and failure keep separate flags and URL arrays, so under non-repeat mode one
        // success and one failure report can each still be sent once for the same advert.
        if (videoBean != null) {
            String[] deepLinks = VideoReportUrlFilter.filterDeepLinkSuccess(videoBean, videoBean.reportDeeplinkSuccessUrls);
            if (!videoBean.repeatReport) {
                if (deepLinkSuccessReported) {
                    deepLinks = null;
                } else {
                    deepLinkSuccessReported = true;
                }
            }

            Logger.log("MyHTTP:", logPrefix + "deepLink成功上报");

            ReportRequest.getInstance().report(deepLinks);
        }
    }

    /**
     * DeepLink失败上报
     *
     * @param videoBean base info
     */
    public void reportDeepLinkFail(VideoBean videoBean) {
        // Reads reportDeeplinkFailUrls and is guarded by its own deepLinkFailReported flag,
        // independent of the success flag.
        if (videoBean != null) {
            String[] deepLinkFails = VideoReportUrlFilter.filterDeepLinkFail(videoBean, videoBean.reportDeeplinkFailUrls);
            if (!videoBean.repeatReport) {
                if (deepLinkFailReported) {
                    deepLinkFails = null;
                } else {
                    deepLinkFailReported = true;
                }
            }

            Logger.log("MyHTTP:", logPrefix + "deepLink失败上报");

            ReportRequest.getInstance().report(deepLinkFails);
        }
    }

    /**
     * 视频加载成功上报
     */
    public void reportVideoLoaded(VideoBean videoBean) {
        // Guarded by loadReported and reads reportVideoLoadSuccessUrls.
        if (videoBean != null) {
            String[] loads = VideoReportUrlFilter.filterVideoLoaded(videoBean, videoBean.reportVideoLoadSuccessUrls);
            if (!videoBean.repeatReport) {
                if (loadReported) {
                    loads = null;
                } else {
                    loadReported = true;
                }
            }

            Logger.log("MyHTTP:", logPrefix + "视频加载成功上报");

            ReportRequest.getInstance().report(loads);
        }
    }

    /**
     * 播放开始
     */
    public void reportPlayStart(VideoBean videoBean) {
        // Under non-repeat mode, playback that starts again later does not send start URLs a
        // second time. The separate reportReplay method and its own flag cover that case.
        if (videoBean != null) {
            String[] playStarts = VideoReportUrlFilter.filterPlayStart(videoBean, videoBean.reportVideoStartUrls);
            if (!videoBean.repeatReport) {
                if (playStartReported) {
                    playStarts = null;
                } else {
                    playStartReported = true;
                }
            }

            Logger.log("MyHTTP:", logPrefix + "视频播放开始上报");

            ReportRequest.getInstance().report(playStarts);
        }
    }

    /**
     * 播放完结上报
     */
    public void reportPlayEnd(VideoBean videoBean) {
        // Guarded by playEndReported, which is independent of the mid-close and close flags.
        if (videoBean != null) {
            String[] playEnds = VideoReportUrlFilter.filterPlayEnd(videoBean, videoBean.reportVideoEndUrls);
            if (!videoBean.repeatReport) {
                if (playEndReported) {
                    playEnds = null;
                } else {
                    playEndReported = true;
                }
            }

            Logger.log("MyHTTP:", logPrefix + "视频播放结束上报");

            ReportRequest.getInstance().report(playEnds);
        }
    }

    public void reportPause(VideoBean videoBean) {
        // With repeatReport false, only the first pause is reported, however many times playback
        // is paused.
        if (videoBean != null) {
            String[] pauses = VideoReportUrlFilter.filterPause(videoBean, videoBean.reportVideoPauseUrls);
            if (!videoBean.repeatReport) {
                if (pauseReported) {
                    pauses = null;
                } else {
                    pauseReported = true;
                }
            }

            Logger.log("MyHTTP:", logPrefix + "视频播放暂停上报");

            ReportRequest.getInstance().report(pauses);
        }
    }

    public void reportPlayError(VideoBean videoBean) {
        if (videoBean != null) {
            // Reads reportVideoLoadErrorUrls and is guarded by errorReported.
            String[] errors = VideoReportUrlFilter.filterPlayError(videoBean, videoBean.reportVideoLoadErrorUrls);
            if (!videoBean.repeatReport) {
                if (errorReported) {
                    errors = null;
                } else {
                    errorReported = true;
                }
            }

            Logger.log("MyHTTP:", logPrefix + "视频播放出错上报");

            ReportRequest.getInstance().report(errors);
        }
    }

    public void reportClose(VideoBean videoBean) {
        if (videoBean != null) {
            // Close and mid-close use different arrays and flags (reportVideoCloseUrls here,
            // reportVideoInterruptUrls in reportMidClose), so both can be sent for the same
            // advert.
            String[] closes = VideoReportUrlFilter.filterClose(videoBean, videoBean.reportVideoCloseUrls);
            if (!videoBean.repeatReport) {
                if (closeReported) {
                    closes = null;
                } else {
                    closeReported = true;
                }
            }

            Logger.log("MyHTTP:", logPrefix + "视频关闭上报");

            ReportRequest.getInstance().report(closes);
        }
    }

    public void reportProgress(VideoBean videoBean, int progress) {
        // Has no flag and no log line of its own: suppression and logging happen inside
        // findProgressUrls. When no checkpoint matches, filterProgress receives null.
        if (videoBean != null) {
            String[] progresses = VideoReportUrlFilter.filterProgress(videoBean, findProgressUrls(videoBean, progress));

            ReportRequest.getInstance().report(progresses);
        }
    }

    /**
     * 中途关闭上报
     */
    public void reportMidClose(VideoBean videoBean) {
        if (videoBean != null) {
            // Guarded by midCloseReported and reads reportVideoInterruptUrls.
            String[] midClose = VideoReportUrlFilter.filterMidClose(videoBean, videoBean.reportVideoInterruptUrls);
            if (!videoBean.repeatReport) {
                if (midCloseReported) {
                    midClose = null;
                } else {
                    midCloseReported = true;
                }
            }

            Logger.log("MyHTTP:", logPrefix + "视频中途关闭上报");

            ReportRequest.getInstance().report(midClose);
        }
    }

    public void reportReplay(VideoBean videoBean) {
        if (videoBean != null) {
            // Reads reportVideoContinueUrls and is guarded by replayReported.
            String[] replays = VideoReportUrlFilter.filterReplay(videoBean, videoBean.reportVideoContinueUrls);
            if (!videoBean.repeatReport) {
                if (replayReported) {
                    replays = null;
                } else {
                    replayReported = true;
                }
            }

            Logger.log("MyHTTP:", logPrefix + "视频重复开始播放上报");

            ReportRequest.getInstance().report(replays);
        }
    }

    public void reportVoiceOn(VideoBean videoBean) {
        if (videoBean != null) {
            // Unmute and mute keep separate flags. Under non-repeat mode, toggling the sound
            // several times reports at most one unmute and one mute.
            String[] voiceOns = VideoReportUrlFilter.filterVoiceOn(videoBean, videoBean.reportVideoUnMuteUrls);
            if (!videoBean.repeatReport) {
                if (voiceOnReported) {
                    voiceOns = null;
                } else {
                    voiceOnReported = true;
                }
            }

            Logger.log("MyHTTP:", logPrefix + "视频声音打开上报");

            ReportRequest.getInstance().report(voiceOns);
        }
    }

    public void reportVoiceOff(VideoBean videoBean) {
        if (videoBean != null) {
            // Reads reportVideoMuteUrls and is guarded by voiceOffReported.
            String[] voiceOffs = VideoReportUrlFilter.filterVoiceOff(videoBean, videoBean.reportVideoMuteUrls);
            if (!videoBean.repeatReport) {
                if (voiceOffReported) {
                    voiceOffs = null;
                } else {
                    voiceOffReported = true;
                }
            }

            Logger.log("MyHTTP:", logPrefix + "视频声音关闭上报");

            ReportRequest.getInstance().report(voiceOffs);
        }
    }

    public void reportLandingShow(VideoBean videoBean) {
        if (videoBean != null) {
            // Goes through filterLandingShow.
            String[] landingShows = VideoReportUrlFilter.filterLandingShow(videoBean, videoBean.reportLandingPageShowUrls);
            if (!videoBean.repeatReport) {
                if (landingShowReported) {
                    landingShows = null;
                } else {
                    landingShowReported = true;
                }
            }

            Logger.log("MyHTTP:", logPrefix + "落地页展示上报");

            ReportRequest.getInstance().report(landingShows);
        }
    }

    public void reportLandingClick(VideoBean videoBean) {
        if (videoBean != null) {
            // Landing click here and landing close below both go through filterLandingPage, each
            // with its own URL array and flag.
            String[] landingClicks = VideoReportUrlFilter.filterLandingPage(videoBean, videoBean.reportLandingPageClickUrls);
            if (!videoBean.repeatReport) {
                if (landingClickReported) {
                    landingClicks = null;
                } else {
                    landingClickReported = true;
                }
            }

            Logger.log("MyHTTP:", logPrefix + "落地页点击上报");

            ReportRequest.getInstance().report(landingClicks);
        }
    }


    public void reportLandingClose(VideoBean videoBean) {
        if (videoBean != null) {
            String[] landingCloses = VideoReportUrlFilter.filterLandingPage(videoBean, videoBean.reportLandingPageCloseUrls);
            if (!videoBean.repeatReport) {
                if (landingCloseReported) {
                    landingCloses = null;
                } else {
                    landingCloseReported = true;
                }
            }

            Logger.log("MyHTTP:", logPrefix + "落地页关闭上报");

            ReportRequest.getInstance().report(landingCloses);
        }
    }

    /**
     * 查找与播放进度（整数或小数百分比）匹配的上报地址
     */
    private String[] findProgressUrls(VideoBean videoBean, int playTime) {
        // Scans the bean's checkpoints for one whose percent matches playTime, and returns that
        // checkpoint's URLs or null.
        List<VideoPlayProgressBean> checkPoints = videoBean.videoCheckPoints;
        String[] ret = null;
        // A null or empty list, or a playTime of exactly 1, returns null at once with no logging.
        if (checkPoints == null || checkPoints.isEmpty() || playTime == 1) {
            return ret;
        }

        for (VideoPlayProgressBean progress : checkPoints) {
            // A checkpoint matches either as a whole percentage or as a fraction. Percent 25
            // matches playTime 25 directly, and percent 0.25 matches because 0.25 × 100 = 25.0.
            if (progress.percent == playTime || (progress.percent * 100.0F) == playTime) {
                ret = progress.urls;

                Logger.log("MyHTTP:", logPrefix + "视频播放进度:" + playTime + "%上报");

                // With repeatReport on, the URLs return at once and the checkpoint's reported flag
                // is left untouched.
                if (videoBean.repeatReport) {
                    break;
                }

                // The flag lives on the checkpoint object inside the bean's list, so unlike this
                // object's flags it is shared by every reporter working with the same VideoBean.
                // Example: a second call with playTime 25 finds reported true and returns null,
                // although the log line above was still written.
                if (progress.reported) {
                    ret = null;
                } else {
                    progress.reported = true;
                }
                // Only the first matching checkpoint counts, even when a later one would match the
                // same playTime.
                break;
            }
        }
        return ret;
    }

}
