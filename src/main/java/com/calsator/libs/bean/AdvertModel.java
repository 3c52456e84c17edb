package com.calsator.libs.bean;

import com.calsator.libs.report.ReportEventListener;

/**
 * The shared advert model that AdvertReporter reports: data holds the source bean, and listener
 * gets that bean back on each reported step.
 */
public class AdvertModel {

    public String id;
    public int dataType;//数据类型，4为视频广告
    public Object data;
    public String appName;
    public String pkgName;
    public String url;
    public ReportEventListener listener;
}
