/*
 * Turns a JSON array of video ad entries into VideoBean objects and hands one of them on as an
 * AdvertModel. parseList builds each bean field by field from its JSON object. It fills the text
 * fields, the behaviour flags, a list of playback checkpoints and one array of reporting URLs per
 * tracked event. toAdvertModel then wraps a parsed bean together with a VideoReportEvent listener.
 * The fields are public and in this code only parseList writes them, so a bean made any other way
 * starts with null strings, zeros and false flags.
 */
package com.calsator.libs.bean;

import com.calsator.libs.report.VideoReportEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoBean extends BaseBean {

    public String appName;//应用名称
    public String pkgName;//包名
    public String image;//图片
    public String icon;//应用图标
    public String title;//标题
    public String description;//描述
    /**
     * The size, duration and dimension fields are kept as the raw strings that optString returns,
     * so a missing key gives an empty string, not a number.
     */
    public String appSize;//安装包大小
    public String videoUrl;//视频url
    public String videoDuration;//视频时间
    public String videoWidth;
    public String videoHeight;
    public String videoSize;
    public int clickPosition; //可点击位置
    public boolean downloadType; //下载类型
    public boolean autoLanding; //自动落地
    /**
     * The true default applies only to beans built by parseList; a VideoBean made with new starts
     * with this flag and repeatReport false, like any other boolean field.
     */
    public boolean clickable; //是否可点击，false不可点击（默认为true）
    public boolean repeatReport; //是否重复上报事件（默认为true）
    public String renderHtml;//自定义html
    public int videoEndShowType;//视频结束展示类型
    public String videoEndShowValue;//视频结束展示值
    public String fileUrl;//文件地址
    public String landingPageUrl;//落地页地址
    public String expirationTime;//过期时间
    public String channel;//渠道
    public String sequence;//优先级编码

    public String deeplink;//深度链接地址
    public String buttonText;//按钮文字
    public String [] reportVideoShowUrls; //视频曝光上报地址
    public String [] reportVideoClickUrls; //视频点击(下载、落地)上报地址
    public String [] reportVideoCloseUrls; //视频关闭上报地址
    public String [] reportVideoStartUrls;//视频开始播放上报地址
    public String [] reportVideoEndUrls;//视频播放结束上报地址
    public String [] reportVideoPauseUrls;//视频暂停上报地址
    public String [] reportVideoInterruptUrls; // 当视频播放返回操作上报
    public String [] reportVideoContinueUrls;// 当视频播放继续操作上报
    public String [] reportVideoLoadErrorUrls; // 视频加载失败上报
    public String [] reportLandingPageShowUrls; //Landing页面曝光上报
    public String [] reportLandingPageClickUrls; //Landing页面点击上报
    public String [] reportLandingPageCloseUrls; // 当Landing页面关闭上报
    public String [] reportDownBeginLoadUrls; // 开始下载上报
    public String [] reportDownloadCompleteUrls; // 下载完成上报
    public String [] reportInstallBeginLoadUrls; //安装上报
    public String [] reportInstallCompleteUrls; // 安装成功上报
    public String [] reportAppActivationUrls; // 应用启动上报
    public String [] reportDeeplinkSuccessUrls; // DeepLink跳转成功上报
    public String [] reportDeeplinkFailUrls; // DeepLink跳转失败上报
    public String [] reportVideoUnMuteUrls; // 当视频播放，声音开启上报
    public String [] reportVideoMuteUrls; // 当视频播放，声音关闭上报
    public String [] reportVideoSkipUrls; // 当视频播放，视频跳过上报
    public String [] reportVideoLoadSuccessUrls;// 视频加载成功上报
    public String [] reportVideoFullScreenUrls; // 当视频播放，全屏播放上报
    public String [] reportVideoUnFullScreenUrls; // 当视频播放，退出全屏播放上报



    /**
     * Filled from the JSON key videoCheckPointList via parseProgressList.
     */
    public List<VideoPlayProgressBean> videoCheckPoints;

    /**
     * Parses content as a JSON array and returns one bean per element, in array order. It returns
     * null both for an empty array and for any JSONException, so a non-null result always holds at
     * least one bean, and callers must check for null.
     */
    public static List<VideoBean> parseList(String content ){
        try {
            List<VideoBean> listVideo = new ArrayList<VideoBean>();
            JSONArray listObj = new JSONArray(content);
            // An empty array such as [] takes the else branch and yields null rather than an empty
            // list.
            if (listObj != null && listObj.length() >= 1) {
                for (int j = 0; j < listObj.length(); j++) {
                    // getJSONObject throws JSONException for an element that is not an object,
                    // e.g. [{...}, 5]; the catch then returns null and the beans already parsed
                    // are dropped.
                    JSONObject itemObj = listObj.getJSONObject(j);
                    VideoBean itemModel = new VideoBean();
                    // optString gives an empty string for a missing key.
                    itemModel.appName = itemObj.optString("appName");
                    itemModel.pkgName = itemObj.optString("pkgName");
                    itemModel.image = itemObj.optString("image");
                    itemModel.icon = itemObj.optString("icon");
                    itemModel.title = itemObj.optString("title");
                    itemModel.description = itemObj.optString("description");
                    itemModel.appSize = itemObj.optString("appSize");
                    itemModel.videoUrl= itemObj.optString("videoUrl");
                    itemModel.videoDuration = itemObj.optString("videoDuration");
                    itemModel.videoWidth = itemObj.optString("videoWidth");
                    itemModel.videoHeight = itemObj.optString("videoHeight");
                    itemModel.videoSize = itemObj.optString("videoSize");
                    // optInt gives 0 when clickPosition is missing or not a number.
                    itemModel.clickPosition = itemObj.optInt("clickPosition");
                    // The JSON keys carry an is prefix that the field names drop; both flags are
                    // false when their key is absent.
                    itemModel.downloadType = itemObj.optBoolean("isDownLoadType");
                    itemModel.autoLanding = itemObj.optBoolean("isAutoLanding");
                    // Unlike the two flags above, a missing key here gives true.
                    itemModel.clickable = itemObj.optBoolean("isClickable",true);//默认是可点击的
                    itemModel.repeatReport = itemObj.optBoolean("isReportRepeatAble",true);//默认重复上报
                    itemModel.renderHtml = itemObj.optString("renderHtml");//自定义html
                    itemModel.videoEndShowType = itemObj.optInt("videoEndShowType",0);//视频结束展示类型
                    itemModel.videoEndShowValue = itemObj.optString("videoEndShowValue");//对应结束展示值
                    itemModel.fileUrl = itemObj.optString("fileUrl");
                    itemModel.landingPageUrl = itemObj.optString("landingPageUrl");
                    itemModel.expirationTime = itemObj.optString("expirationTime");
                    itemModel.channel = itemObj.optString("channel");
                    itemModel.sequence= itemObj.optString("sequence");
                    // The deep link arrives under the short key dplnk, not deeplink.
                    itemModel.deeplink = itemObj.optString("dplnk");
                    itemModel.buttonText = itemObj.optString("buttonText");

                    // optJSONArray passes null when the key is missing or is not an array, so
                    // parseProgressList decides what an absent list becomes.
                    itemModel.videoCheckPoints=parseProgressList(itemObj.optJSONArray("videoCheckPointList"));
                    // Each report field reads the singular form of its name as the key, e.g.
                    // reportVideoShowUrl fills reportVideoShowUrls, and a missing key passes null
                    // to parseStringArray as above.
                    itemModel.reportVideoShowUrls= parseStringArray(itemObj.optJSONArray("reportVideoShowUrl"));
                    itemModel.reportVideoClickUrls= parseStringArray(itemObj.optJSONArray("reportVideoClickUrl"));
                    itemModel.reportVideoStartUrls= parseStringArray(itemObj.optJSONArray("reportVideoStartUrl"));
                    itemModel.reportVideoCloseUrls= parseStringArray(itemObj.optJSONArray("reportVideoCloseUrl"));
                    itemModel.reportVideoEndUrls= parseStringArray(itemObj.optJSONArray("reportVideoEndUrl"));
                    itemModel.reportLandingPageShowUrls= parseStringArray(itemObj.optJSONArray("reportLandingPageShowUrl"));
                    itemModel.reportLandingPageClickUrls= parseStringArray(itemObj.optJSONArray("reportLandingPageClickUrl"));

                    itemModel.reportVideoPauseUrls= parseStringArray(itemObj.optJSONArray("reportVideoPauseUrl"));
                    itemModel.reportVideoInterruptUrls= parseStringArray(itemObj.optJSONArray("reportVideoInterruptUrl"));
                    itemModel.reportVideoContinueUrls= parseStringArray(itemObj.optJSONArray("reportVideoContinueUrl"));
                    itemModel.reportDeeplinkSuccessUrls= parseStringArray(itemObj.optJSONArray("reportDeeplinkSuccessUrl"));
                    itemModel.reportDeeplinkFailUrls= parseStringArray(itemObj.optJSONArray("reportDeeplinkFailUrl"));

                    itemModel.reportVideoUnMuteUrls= parseStringArray(itemObj.optJSONArray("reportVideoUnMuteUrl"));
                    itemModel.reportVideoMuteUrls= parseStringArray(itemObj.optJSONArray("reportVideoMuteUrl"));
                    itemModel.reportVideoLoadErrorUrls= parseStringArray(itemObj.optJSONArray("reportVideoLoadErrorUrl"));
                    itemModel.reportDownBeginLoadUrls= parseStringArray(itemObj.optJSONArray("reportDownBeginLoadUrl"));
                    itemModel.reportDownloadCompleteUrls= parseStringArray(itemObj.optJSONArray("reportDownloadCompleteUrl"));
                    itemModel.reportInstallBeginLoadUrls= parseStringArray(itemObj.optJSONArray("reportInstallBeginLoadUrl"));
                    itemModel.reportInstallCompleteUrls= parseStringArray(itemObj.optJSONArray("reportInstallCompleteUrl"));
                    itemModel.reportAppActivationUrls= parseStringArray(itemObj.optJSONArray("reportAppActivationUrl"));

                    itemModel.reportVideoSkipUrls= parseStringArray(itemObj.optJSONArray("reportVideoSkipUrl"));
                    itemModel.reportLandingPageCloseUrls= parseStringArray(itemObj.optJSONArray("reportLandingPageCloseUrl"));
                    itemModel.reportVideoLoadSuccessUrls= parseStringArray(itemObj.optJSONArray("reportVideoLoadSuccessUrl"));
                    itemModel.reportVideoFullScreenUrls= parseStringArray(itemObj.optJSONArray("reportVideoFullScreenUrl"));
                    itemModel.reportVideoUnFullScreenUrls= parseStringArray(itemObj.optJSONArray("reportVideoUnFullScreenUrl"));


                    listVideo.add(itemModel);
                }
            } else {
                return null;
            }
            return listVideo;
        }catch (JSONException e){
            return null;
        }
    }

    /**
     * Wraps this bean for the generic advert path: the model keeps a reference to the bean itself
     * plus the given listener, and copies only the app name, package name and file URL.
     */
    public AdvertModel toAdvertModel(VideoReportEvent report){
        AdvertModel advertModel=new AdvertModel();
        // Type tag set on every model built from a VideoBean.
        advertModel.dataType = 4;
        // The bean is not copied, so later changes to it are seen through the model.
        advertModel.data = this;
        advertModel.listener = report;
        advertModel.appName = this.appName;
        advertModel.pkgName = this.pkgName;
        // The model's url is the file address, not videoUrl or landingPageUrl.
        advertModel.url = this.fileUrl;
        return advertModel;
    }

}
