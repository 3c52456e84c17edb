package com.calsator.libs.report;

/**
 * The steps AdvertReporter hands on with the advert's data.
 */
public interface ReportEventListener {

    void onAppOpen(Object data);

    void onInstallFinish(Object data);

    void onInstallStart(Object data);

    void onDownloadFinish(Object data);

    void onDownloadStart(Object data);
}
