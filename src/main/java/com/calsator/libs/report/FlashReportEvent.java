/*
 * Turns each step of a shown ad into reports: each public method takes the bean's URL list for
 * that step and passes it through ReportUrlFilter's filter for that step. It then hands the result
 * to send, which logs the step and gives the URLs to ReportRequest. The ad type, fixed at
 * construction, is the only state. The class is Serializable so the same event can travel in an
 * Intent to MediaService, which reports the download steps with it.
 */
package com.calsator.libs.report;

import com.calsator.libs.bean.FlashBean;
import com.calsator.libs.request.ReportRequest;
import com.calsator.libs.utils.Logger;

import java.io.Serializable;

/**
 * 广告上报类: reports the steps of a shown FlashBean, each time one happens; a null bean does
 * nothing.
 */
public class FlashReportEvent implements Serializable {

    /**
     * Used only in send's log line; it does not change which URLs are sent.
     */
    private int adType;

    public FlashReportEvent(int adType) {
        this.adType = adType;
    }

    public void reportShow(FlashBean bean) {
        if (bean != null) {
            send("展示上报", ReportUrlFilter.filterStart(bean, bean.showUrls));
        }
    }

    public void reportClick(FlashBean bean) {
        if (bean != null) {
            send("点击上报", ReportUrlFilter.filterClick(bean, bean.reportUrls));
        }
    }

    public void reportDeepLinkSuccess(FlashBean bean) {
        if (bean != null) {
            send("deepLink成功上报", ReportUrlFilter.filterDeepLink(bean, bean.deepLinkSuccessUrls));
        }
    }

    public void reportDeepLinkFail(FlashBean bean) {
        if (bean != null) {
            send("deepLink失败上报", ReportUrlFilter.filterDeepLinkFail(bean, bean.deepLinkFailUrls));
        }
    }

    public void reportAdClose(FlashBean bean) {
        if (bean != null) {
            send("关闭上报", ReportUrlFilter.filterClose(bean, bean.closeUrls));
        }
    }

    public void reportDownloadStart(FlashBean bean) {
        if (bean != null) {
            send("开始下载上报", ReportUrlFilter.filterDownloadStart(bean, bean.downloadStartUrls));
        }
    }

    public void reportDownloadFinish(FlashBean bean) {
        if (bean != null) {
            send("下载完成上报", ReportUrlFilter.filterDownloadEnd(bean, bean.downloadFinishUrls));
        }
    }

    /**
     * The step is logged before sending, so it is logged even when urls is null or empty, which
     * ReportRequest then skips.
     */
    private void send(String event, String[] urls) {
        Logger.log("MyHTTP:", "广告" + adType + "-" + event);
        ReportRequest.getInstance().report(urls);
    }
}
