/*
 * Drives a banner ad for one slot without being a view itself. loadAd fetches banner data through
 * AdRequestManager and keeps the first FlashBean. showAd builds a fresh BannerAdView for the
 * caller's ViewGroup. The new view copies the container's layout params and is put into the
 * container only once it reports ready, replacing whatever the container held. Both steps start
 * with SdkChecker.check and report a failure through the listener; clicks and errors from the view
 * pass straight through, and close empties the container.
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
import com.calsator.libs.widget.BannerAdView;

import java.util.List;

public class QYBannerAd {

    private Context context;
    private QYBannerListener listener;
    private String id;
    private String key;
    private FlashBean mBean;

    private BannerAdView mAdView;
    /**
     * Container given to the last showAd; initView and the ready and close callbacks all read it,
     * so it must be set before initView runs.
     */
    private ViewGroup viewGroup;
    private boolean isHideClose = true;

    private int width;
    private int height;

    /**
     * Shortcut constructor: delegates with the close button hidden and a 0 by 0 size.
     */
    public QYBannerAd(Context activity, String id, String key, QYBannerListener listener) {
        this(activity, id, key, listener, true, 0, 0);
    }

    /**
     * Shortcut constructor: keeps the given close flag and uses a 0 by 0 size.
     */
    public QYBannerAd(Context activity, String id, String key, QYBannerListener listener, boolean isHideClose) {
        this(activity, id, key, listener, isHideClose, 0, 0);
    }

    /**
     * @param:id          广告id
     * @param:listener    回调
     * @param:isHideClose 是否隐藏关闭按钮
     * @param:width       广告宽
     * @param:height      广告高
     *
     */
    public QYBannerAd(Context activity, String id, String key, QYBannerListener listener, boolean isHideClose, int width, int height) {
        // Only stores the arguments; no view is built until showAd supplies the container that
        // initView needs.
        this.width = width;
        this.height = height;
        this.context = activity;
        this.id = id;
        this.key = key;
        this.listener = listener;
        this.isHideClose = isHideClose;
    }

    private void initView() {
        mAdView = new BannerAdView(context, null);
        // Reuses the container's own layout params, so the banner takes the size the container was
        // given; the container must already have params.
        mAdView.setLayoutParams(viewGroup.getLayoutParams());
    }

    /**
     * desc:  加载横幅广告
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
        AdRequestManager.getInstance().requestBanner(id, key, width, height, new RequestCallback() {
            @Override
            public void onSuccess(int responseCode, String response) {
                // Only the first bean is used; a null list, an empty list or a null first entry
                // all end as a NO_DATA error.
                List<FlashBean> beans = FlashBean.parseList(response);
                if (beans == null || beans.isEmpty()) {
                    sendVideoEventBus(2, "无数据", ErrorCode.NO_DATA);
                } else {
                    // Stored for showAd, which passes it to the banner view.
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

    public void showAd(ViewGroup v) {
        ErrorCode errorCode = SdkChecker.check();
        if (errorCode != null) {
            if (listener != null) {
                listener.onAdError(errorCode.getCode(), errorCode.getMessage());
            }
            return;
        }
        // Set before initView, which reads this container's layout params.
        this.viewGroup = v;
        // Each call builds a new BannerAdView, so repeated showAd calls do not reuse an earlier
        // view.
        initView();
        mAdView.loadAd(mBean, isHideClose, new QYBannerListener() {
            @Override
            public void onAdSuccess() {

            }

            @Override
            public void onAdReady() {
                // Clears the container first so only this banner is shown, then reports ready.
                viewGroup.removeAllViews();
                viewGroup.addView(mAdView);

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
                // Empties the whole container, not just the banner, before reporting close.
                viewGroup.removeAllViews();
                if (listener != null) {
                    listener.onAdClose();
                }
            }
        });

    }


}
