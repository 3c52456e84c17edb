/*
 * Loads and shows an interstitial ad for one slot. loadAd fetches data through AdRequestManager,
 * keeps the first FlashBean and checks that it carries content before reporting success. showAd
 * opens DialogAdvertActivity with that bean as an extra and registers an EventCallback on the
 * library EventBus. Click, close and show events posted as DialogCallbackEvent types are then
 * turned into listener calls. The callback unregisters itself on the first close, and isClose
 * keeps close from being reported twice for one showing.
 */
package com.calsator.libs.open;

import android.content.Context;
import android.content.Intent;

import com.calsator.libs.bean.FlashBean;
import com.calsator.libs.config.ErrorCode;
import com.calsator.libs.utils.ErrorFactory;
import com.calsator.libs.utils.StringUtils;
import com.calsator.libs.event.DialogCallbackEvent;
import com.calsator.libs.eventbus.EventBus;
import com.calsator.libs.eventbus.EventCallback;
import com.calsator.libs.request.AdRequestManager;
import com.calsator.libs.request.RequestCallback;
import com.calsator.libs.sdks.SdkChecker;
import com.calsator.libs.ui.activity.DialogAdvertActivity;

import java.util.List;

public class QYInterstitialAd {

    private Context context;
    private QYInterstitialListener listener;
    private String id;
    private String key;
    private FlashBean mBean;
    private int width;
    private int height;

    /**
     * Shortcut constructor: delegates with a 0 by 0 size.
     */
    public QYInterstitialAd(Context activity, String id, String key, QYInterstitialListener listener) {
        this(activity, id, key, listener, 0, 0);
    }

    /**
     * @param:id          广告id
     * @param:listener    回调
     * @param:width       广告宽
     * @param:height      广告高
     *
     */
    public QYInterstitialAd(Context activity, String id, String key, QYInterstitialListener listener, int width, int height) {
        // Only stores the arguments; nothing is requested until loadAd.
        this.width = width;
        this.height = height;
        this.context = activity;
        this.id = id;
        this.key = key;
        this.listener = listener;
    }

    /**
     * desc:  加载插屏广告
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
        AdRequestManager.getInstance().requestInterstitial(id, key, width, height, new RequestCallback() {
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
                        // A bean with creativeType 8 must have non-empty creativeContent, and any
                        // other type must have a non-empty material URL. A missing value ends as
                        // NO_DATA, so success means the bean has content of the kind its type
                        // needs.
                        if (mBean.creativeType == 8) {
                            if (StringUtils.isEmpty(mBean.creativeContent)) {
                                sendVideoEventBus(2, "无数据", ErrorCode.NO_DATA);
                            } else {
                                sendVideoEventBus(1, null, null);
                            }
                        } else {
                            if (StringUtils.isEmpty(mBean.getMaterialUrl())) {
                                sendVideoEventBus(2, "无数据", ErrorCode.NO_DATA);
                            } else {
                                sendVideoEventBus(1, null, null);
                            }
                        }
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
     * Unlike loadAd, a failed SDK check here returns without calling the listener.
     */
    public void showAd() {
        ErrorCode errorCode = SdkChecker.check();
        if (errorCode != null) {
            return;
        }
        // Reset before registering so the close of this showing is reported even if an earlier
        // showing already closed.
        isClose = false;
        // Registered before the activity starts, and it stays registered until a close event
        // arrives.
        EventBus.getInstance().register(mMyEventListener);
        Intent intent = new Intent(context, DialogAdvertActivity.class);
        // Passes the bean from the last successful load under the key "bean".
        intent.putExtra("bean", mBean);
        context.startActivity(intent);
    }

    /**
     * True once close has been reported for the current showing; showAd resets it.
     */
    private boolean isClose = false;

    private EventCallback mMyEventListener = new EventCallback() {
        @Override
        public void onCallEvent(DialogCallbackEvent event) {
            // Null events and a missing listener are ignored, and the callback stays registered.
            if (event == null)
                return;
            if (listener == null)
                return;
            // 4 点击, 5 关闭, 6 展示
            switch (event.getType()) {
                case 4:
                    listener.onAdClick();
                    break;
                case 5:
                    // Only the first close per showing reaches the listener; the callback then
                    // unregisters, so later events stop arriving.
                    if (!isClose) {
                        listener.onAdClose();
                        isClose = true;
                        EventBus.getInstance().unregister(mMyEventListener);
                    }

                    break;
                case 6:
                    // Type 6 is reported as onAdReady.
                    listener.onAdReady();
                    break;
            }
        }
    };

}
