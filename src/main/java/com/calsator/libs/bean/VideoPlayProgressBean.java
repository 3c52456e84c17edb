package com.calsator.libs.bean;

import java.io.Serializable;

/**
 * One video progress checkpoint: the URLs to report when playback reaches percent.
 */
public class VideoPlayProgressBean implements Serializable {

    public float percent;//进度百分比，25或0.25
    public String[] urls;//上报地址
    public boolean reported;//是否已上报
}
