/*
 * Loads and shows a native ad through a NativeAdViewOwn that is built once in the constructor from
 * the container passed in. loadAd fetches native data through AdRequestManager, keeps the first
 * FlashBean and has the view update its height from it before success is reported. showAd asks the
 * view to load that bean. When the view is ready it replaces the container's children, and close
 * clears them. Image load results are also forwarded to listeners that implement
 * QYNativeListenerExtend.
 */
package com.calsator.libs.open;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.calsator.libs.bean.FlashBean;
import com.calsator.libs.config.ErrorCode;
import com.calsator.libs.utils.ErrorFactory;
import com.calsator.libs.event.DialogCallbackEvent;
import com.calsator.libs.request.RequestCallback;
import com.calsator.libs.request.AdRequestManager;
import com.calsator.libs.widget.NativeAdViewOwn;

import java.lang.ref.WeakReference;
import java.util.List;

public class QYNativeAdOwn {

    private Context context;
    private QYNativeListener listener;
    private String id;
    private String key;
    private FlashBean mBean;
    private ViewGroup viewGroup;
    /**
     * Returns the view built in the constructor; it stays the same object for the life of this
     * instance.
     */
    public NativeAdViewOwn getMediaAdViewOwn() {
        return mediaAdView;
    }

    private int width;
    private int height;

    private NativeAdViewOwn mediaAdView;



    /**
     * Shortcut constructor: delegates with a 0 by 0 size.
     */
    public QYNativeAdOwn(Context activity,  ViewGroup viewGroup,String id, String key, QYNativeListener listener) {
        this(activity,viewGroup, id, key, listener, 0, 0);
    }

    public QYNativeAdOwn(Context activity,  ViewGroup viewGroup,String id, String key, QYNativeListener listener, int width, int height) {
        this.width = width;
        this.height = height;
        this.context = activity;
        this.viewGroup = viewGroup;
        this.id = id;
        this.key = key;
        this.listener = listener;
        // Runs last because it reads context and viewGroup; the container must already have layout
        // params.
        initView();
    }

    /**
     * desc:  加载原生广告
     */
    public void loadAd() {

        AdRequestManager.getInstance().requestNative(id, key, width, height, new RequestCallback() {
            @Override
            public void onSuccess(int responseCode, String response) {
                // Only the first bean is used; a null list, an empty list or a null first entry
                // end as NO_DATA.
                List<FlashBean> beans = FlashBean.parseList(response);
                if (beans == null || beans.isEmpty()) {
                    sendVideoEventBus(2, "无数据", ErrorCode.NO_DATA);
                } else {
                    mBean = beans.get(0);
                    if (mBean == null) {
                        sendVideoEventBus(2, "无数据", ErrorCode.NO_DATA);
                    } else {
                        // The height is updated before onAdSuccess, so a caller reading
                        // getAdHeight inside that callback sees the value for this bean.
                        mediaAdView.updateViewHeight(mBean);
                        sendVideoEventBus(1, null, null);
                    }
                }
            }

            @Override
            public void onError(int eType, int code, String message) {
                // ErrorFactory wraps the request failure so the listener gets a code and message.
                sendVideoEventBus(2, message, ErrorFactory.create(code, message));
            }

            private DialogCallbackEvent eventBean;

            // event_type: 1 加载成功, 2 加载失败
            private void sendVideoEventBus(int event_type, String info, ErrorCode errorBean) {
                if (listener != null) {
                    if (eventBean == null) {
                        eventBean = new DialogCallbackEvent();
                    }
                    eventBean.setType(event_type);
                    eventBean.setInfo(info);
                    // 发送事件
                    switch (event_type) {
                        case 1:
                            listener.onAdSuccess();
                            break;
                        case 2:
                            listener.onAdError(errorBean.getCode(), errorBean.getMessage());
                            break;
                    }
                }
            }
        });
    }

    /**
     * desc:  展示广告
     */
    public void showAd() {
        // Takes no container because the view and container were fixed in the constructor; it uses
        // the bean from the last successful load.
        load();
    }

    /**
     *    获取广告高度
     */
    public int getAdHeight() {
         // Returns the height the view reports, which loadAd updates from each loaded bean.
         return mediaAdView.getViewHeight();
    }





    private void initView() {
        mediaAdView = new NativeAdViewOwn(context, null);
        mediaAdView.setLayoutParams(viewGroup.getLayoutParams());
    }

    private void load() {

        // The wrapper implements QYNativeListenerExtend so the view's image callbacks can be
        // caught here as well as the usual ones.
        mediaAdView.loadAd(mBean, new QYNativeListenerExtend() {
            @Override
            public void onAdViewLoadSuccess(int width,@NonNull WeakReference<List<Drawable>> bitmap ,@NonNull List<String> imageUrlList,@Nullable  List<String> advertiserLogoList) {

                // Image callbacks reach the caller only if its listener implements
                // QYNativeListenerExtend; a plain QYNativeListener never sees them.
                if (null!=listener && listener instanceof QYNativeListenerExtend) {
                    ((QYNativeListenerExtend) listener).onAdViewLoadSuccess(width,bitmap,imageUrlList,advertiserLogoList);
                }
            }

            @Override
            public void onAdViewLoadFailed(int width,  @Nullable Drawable bitmap, @NonNull  List<String> imageUrlList) {

                // Failed image loads follow the same rule and are forwarded with the width,
                // drawable and URL list.
                if (null!=listener && listener instanceof QYNativeListenerExtend) {
                    ((QYNativeListenerExtend) listener).onAdViewLoadFailed(width,bitmap,imageUrlList);
                }
            }

            @Override
            public void onAdSuccess() {

            }

            @Override
            public void onAdReady() {
                // Replaces the container's children with the ad view, then reports ready.
                viewGroup.removeAllViews();
                viewGroup.addView(mediaAdView);
                if (listener != null) {
                    listener.onAdReady();
                }
            }

            @Override
            public void onAdError(int errorCode, String msg) {
                if (listener != null) {
                    listener.onAdError(errorCode, msg);
                }
            }

            @Override
            public void onAdClick() {
                if (listener != null) {
                    listener.onAdClick();
                }
            }

            @Override
            public void onAdClose() {
                // Empties the whole container before reporting close.
                viewGroup.removeAllViews();
                if (listener != null) {
                    listener.onAdClose();
                }
            }
        });
    }




}
