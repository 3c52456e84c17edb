/*
 * Loads and shows a native ad for one slot. loadAd fetches native data through AdRequestManager
 * and keeps the first FlashBean. showAd records the caller's ViewGroup, builds a new NativeAdView
 * sized by that container's layout params and asks it to load the bean. The view is added to the
 * container, replacing its children, only when it reports ready, and close empties the container
 * again. Listener calls come from the load result and from the view's click, error and close
 * events.
 */
package com.calsator.libs.open;

import android.content.Context;
import android.view.ViewGroup;

import com.calsator.libs.bean.FlashBean;
import com.calsator.libs.config.ErrorCode;
import com.calsator.libs.utils.ErrorFactory;
import com.calsator.libs.event.DialogCallbackEvent;
import com.calsator.libs.request.RequestCallback;
import com.calsator.libs.request.AdRequestManager;
import com.calsator.libs.sdks.SdkChecker;
import com.calsator.libs.widget.NativeAdView;

import java.util.List;

public class QYNativeAd {

    private Context context;
    private QYNativeListener listener;
    private String id;
    private String key;
    private FlashBean mBean;

    private int width;
    private int height;

    /**
     * Rebuilt on each showAd; the ready and close callbacks work on whichever view and container
     * were set last.
     */
    private NativeAdView mediaAdView;
    private ViewGroup viewGroup;

    /**
     * Shortcut constructor: delegates with a 0 by 0 size.
     */
    public QYNativeAd(Context activity, String id, String key, QYNativeListener listener) {
        this(activity, id, key, listener, 0, 0);
    }

    public QYNativeAd(Context activity, String id, String key, QYNativeListener listener, int width, int height) {
        // Only stores the arguments; the view is built in showAd once a container is known.
        this.width = width;
        this.height = height;
        this.context = activity;
        this.id = id;
        this.key = key;
        this.listener = listener;
    }

    /**
     * desc:  加载原生广告
     */
    public void loadAd() {
        // A non-null code stops the load: the listener gets that code and message, and no request
        // is sent.
        ErrorCode errorCode = SdkChecker.check();
        if (errorCode != null) {
            if (listener != null) {
                listener.onAdError(errorCode.getCode(), errorCode.getMessage());
            }
            return;
        }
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
     *
     * @param v
     */
    public void showAd(ViewGroup v) {
        // Unlike loadAd, a failed SDK check here returns without calling the listener.
        ErrorCode errorCode = SdkChecker.check();
        if (errorCode != null) {
            return;
        }
        // The order matters: initView reads viewGroup, and load uses the view that initView
        // creates.
        this.viewGroup = v;
        initView();
        load();
    }

    private void initView() {
        mediaAdView = new NativeAdView(context, null);
        // Copies the container's layout params, so the container must already have them.
        mediaAdView.setLayoutParams(viewGroup.getLayoutParams());
    }

    private void load() {
        // Passes the bean from the last successful loadAd.
        mediaAdView.loadAd(mBean, new QYNativeListener() {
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
