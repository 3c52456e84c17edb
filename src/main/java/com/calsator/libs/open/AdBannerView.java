/*
 * A FrameLayout that hosts a BannerAdView for one ad slot and drives it in two steps: loadAd asks
 * AdRequestManager for banner data and keeps the first parsed FlashBean in mBean, and showAd then
 * hands that bean to the child BannerAdView. Both entry points first run SdkChecker.check, and a
 * non-null ErrorCode goes to the listener instead of going further. Load results reach the caller
 * as onAdSuccess or onAdError. Ready, click, error and close events from the child view are
 * forwarded to the same listener. The child view is created once in the constructor, so the
 * container can be added to a layout as soon as it exists.
 */
package com.calsator.libs.open;

import android.content.Context;
import android.widget.FrameLayout;

import com.calsator.libs.bean.FlashBean;
import com.calsator.libs.config.ErrorCode;
import com.calsator.libs.utils.ErrorFactory;
import com.calsator.libs.event.DialogCallbackEvent;
import com.calsator.libs.request.RequestCallback;
import com.calsator.libs.request.AdRequestManager;
import com.calsator.libs.sdks.SdkChecker;
import com.calsator.libs.widget.BannerAdView;

import java.util.List;

public class AdBannerView extends FrameLayout {

    private Context context;
    private QYBannerListener listener;
    private String id;
    private String key;
    private FlashBean mBean;

    private BannerAdView mAdView;

    /**
     * Only showAd reads this flag, passing it to BannerAdView; the four-argument constructor sets
     * it to true.
     */
    private boolean isHideClose = true;

    /**
     * Requested width and height passed to requestBanner; the shorter constructors pass 0 for
     * both.
     */
    private int width;
    private int height;

    /**
     * Shortcut constructor: delegates with the close button hidden and a 0 by 0 size.
     */
    public AdBannerView(Context activity, String id, String key, QYBannerListener listener) {
        this(activity, id, key, listener, true, 0, 0);
    }

    /**
     * Shortcut constructor: keeps the given close flag and uses a 0 by 0 size.
     */
    public AdBannerView(Context activity, String id, String key, QYBannerListener listener, boolean isHideClose) {
        this(activity, id, key, listener, isHideClose, 0, 0);
    }

    /**
     * @param:id 广告位ID
     * @param:listener
     * @param:isHideClose 是否隐藏关闭按钮
     * @param:width 广告宽
     * @param:height  广告高
     *
     */
    public AdBannerView(Context activity, String id, String key, QYBannerListener listener, boolean isHideClose, int width, int height) {
        super(activity);
        this.width = width;
        this.height = height;
        this.context = activity;
        this.id = id;
        this.key = key;
        this.listener = listener;
        this.isHideClose = isHideClose;
        // initView reads the stored context, so it must run after the fields above are set.
        initView();
    }

    private void initView() {

        // Width matches the parent and height wraps the content; the same params object is used
        // for this container and for the child view.
        LayoutParams bannerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        this.setLayoutParams(bannerLayoutParams);
        mAdView = new BannerAdView(context,null);
        this.addView(mAdView, bannerLayoutParams);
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
                // Only the first bean of the parsed list is used; a null list, an empty list or a
                // null first entry all end as a NO_DATA error.
                List<FlashBean> beans = FlashBean.parseList(response);
                if (beans == null || beans.isEmpty()) {
                    sendVideoEventBus(2, "无数据", ErrorCode.NO_DATA);
                } else {
                    // mBean is written here and read later by showAd, so showAd has a bean to pass
                    // only after a load has succeeded.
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
                // Request failures are wrapped by ErrorFactory so the listener gets the same code
                // and message shape as other errors.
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
     * Runs the same SDK check as loadAd, then passes the bean from the last successful load to the
     * child view with the close-button flag.
     */
    public void showAd() {
        ErrorCode errorCode = SdkChecker.check();
        if (errorCode != null) {
            if (listener != null) {
                listener.onAdError(errorCode.getCode(), errorCode.getMessage());
            }
            return;
        }
        mAdView.loadAd(mBean, isHideClose,new QYBannerListener() {
            @Override
            public void onAdSuccess() {

            }

            @Override
            public void onAdReady() {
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
                // Removes the child banner from this container before telling the listener it
                // closed.
                removeAllViews();
                if (listener != null) {
                    listener.onAdClose();
                }
            }
        });

    }


}
