package com.calsator.libs.bean;

import android.view.MotionEvent;

import com.calsator.libs.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad as the QY ad server returns it (banner, interstitial or native), plus what the showing
 * view writes on it: its size, the ad type and the touch positions that click URLs carry.
 */
public class FlashBean extends BaseBean {

    /**
     * Value of a touch position that has not been recorded yet.
     */
    public static final int NOT_RECORDED = -999;

    public String title;//标题
    public String adLabel;//广告标识
    public List<String> imageUrls;//图片地址
    public String videoUrl;//视频地址
    public String coverUrl;//视频封面
    public int videoDuration;//视频时长，秒
    public int styleType;//样式：5三图，7小图，8视频，其他大图
    public int creativeType;//创意类型：8为creativeContent
    public String creativeContent;//创意内容
    public String deepLink;//深度链接
    public String[] actionUrls;//点击后打开的地址（落地页或下载）
    public int actionType;//点击行为：2下载应用，其他打开落地页
    public String platform;//广告平台："gdt"为广点通，下载地址由点击地址返回
    public String downloadUrl;//下载地址
    public String apkName;//下载文件名
    public String md5;//下载文件的md5，空时不校验
    public String[] showUrls;//曝光上报
    public String[] reportUrls;//点击上报
    public String[] closeUrls;//关闭上报
    public String[] deepLinkSuccessUrls;//DeepLink成功上报
    public String[] deepLinkFailUrls;//DeepLink失败上报
    public String[] downloadStartUrls;//开始下载上报
    public String[] downloadFinishUrls;//下载完成上报

    public int adType;//广告类型，由展示的view设置
    public int viewWidth;//展示宽度
    public int viewHeight;//展示高度
    public int downX = NOT_RECORDED;
    public int downY = NOT_RECORDED;
    public int upX = NOT_RECORDED;
    public int upY = NOT_RECORDED;

    /**
     * Parses a JSON array string into beans in array order, like VideoBean.parseList: null when
     * the array is empty, the string is not a JSON array, or any element is not an object.
     */
    public static List<FlashBean> parseList(String content) {
        if (content == null) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(content);
            if (array.length() < 1) {
                return null;
            }
            List<FlashBean> list = new ArrayList<FlashBean>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                FlashBean bean = new FlashBean();
                bean.title = item.optString("title");
                bean.adLabel = item.optString("adLabel");
                // A mutable list: NativeAdViewOwn removes URLs from it as their images finish.
                bean.imageUrls = new ArrayList<String>();
                String[] images = parseStringArray(item.optJSONArray("imageUrls"));
                if (images != null) {
                    Collections.addAll(bean.imageUrls, images);
                }
                bean.videoUrl = item.optString("videoUrl");
                bean.coverUrl = item.optString("coverUrl");
                bean.videoDuration = item.optInt("videoDuration");
                bean.styleType = item.optInt("styleType");
                bean.creativeType = item.optInt("creativeType");
                bean.creativeContent = item.optString("creativeContent");
                bean.deepLink = item.optString("deepLink");
                bean.actionUrls = parseStringArray(item.optJSONArray("actionUrls"));
                bean.actionType = item.optInt("actionType");
                bean.platform = item.optString("platform");
                bean.downloadUrl = item.optString("downloadUrl");
                bean.apkName = item.optString("apkName");
                bean.md5 = item.optString("md5");
                bean.showUrls = parseStringArray(item.optJSONArray("showUrls"));
                bean.reportUrls = parseStringArray(item.optJSONArray("reportUrls"));
                bean.closeUrls = parseStringArray(item.optJSONArray("closeUrls"));
                bean.deepLinkSuccessUrls = parseStringArray(item.optJSONArray("deepLinkSuccessUrls"));
                bean.deepLinkFailUrls = parseStringArray(item.optJSONArray("deepLinkFailUrls"));
                bean.downloadStartUrls = parseStringArray(item.optJSONArray("downloadStartUrls"));
                bean.downloadFinishUrls = parseStringArray(item.optJSONArray("downloadFinishUrls"));
                list.add(bean);
            }
            return list;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The first image URL, or "" when the ad has none.
     */
    public String getImageUrl() {
        if (imageUrls == null || imageUrls.isEmpty()) {
            return "";
        }
        return StringUtils.nullToEmpty(imageUrls.get(0));
    }

    /**
     * The picture that stands for the ad: its image, else a video's cover; "" when neither.
     */
    public String getMaterialUrl() {
        String url = getImageUrl();
        return StringUtils.isEmpty(url) ? StringUtils.nullToEmpty(coverUrl) : url;
    }

    /**
     * Keeps the position of a touch down (down true) or up in the view, in px.
     */
    public void recordTouch(MotionEvent event, boolean down) {
        if (down) {
            downX = (int) event.getX();
            downY = (int) event.getY();
        } else {
            upX = (int) event.getX();
            upY = (int) event.getY();
        }
    }
}
