/*
 * Shows a single-image banner ad described by a FlashBean and reports its life cycle to a
 * QYBannerListener as ready, error, click and close. loadAd stores the listener and bean, tags the
 * bean as a banner, creates the report event once, and starts a Glide image load. The view stays
 * GONE until the image arrives; then it becomes visible, reports a show and calls onAdReady, while
 * a failed load hides it and sends IMAGE_ERROR. Touch down and up are recorded on the bean as they
 * pass through dispatchTouchEvent, and the measured size is written to the bean after a short
 * delay. A banner tap formats the bean's report and action URLs, then tries the deep link, then a
 * GDT download lookup or a plain ad open.
 */
package com.calsator.libs.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.calsator.libs.R;
import com.calsator.libs.bean.FlashBean;
import com.calsator.libs.eventbus.EventBus;
import com.calsator.libs.eventbus.EventCallback;
import com.calsator.libs.config.ErrorCode;
import com.calsator.libs.utils.StringUtils;
import com.calsator.libs.utils.AdLauncher;
import com.calsator.libs.open.QYBannerListener;
import com.calsator.libs.platform.GdtCallback;
import com.calsator.libs.platform.PlatformGDT;
import com.calsator.libs.report.FlashReportEvent;
import com.calsator.libs.report.ReportUrlFormatter;
import com.calsator.libs.request.AdRequestManager;
import com.calsator.libs.service.BannerService;

public class BannerAdView extends FrameLayout implements View.OnClickListener {
    private final String tag = BannerAdView.class.getSimpleName();
    private ImageView bannerImage;
    private Context context;
    private QYBannerListener listener;
    private FlashBean flashBean;
    private ImageView closeButton;
    /**
     * An empty callback, registered on the shared EventBus in init and unregistered in
     * onDetachedFromWindow; the same instance must be passed to both calls so the unregister
     * matches.
     */
    private EventCallback eventListener = new EventCallback() {};
    /**
     * Set on the first close tap and never cleared, so the close report goes out once per view,
     * while onAdClose still fires on every tap.
     */
    private boolean closeReported = false;
    /**
     * Created on the first loadAd with a non-null bean and kept for later loads; every click and
     * show report goes through it.
     */
    private FlashReportEvent reportEvent;

    public BannerAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Inflates with attachToRoot true, so the layout's children are searched with this view's
     * findViewById.
     */
    private void init(Context context) {
        this.context = context;
        EventBus.getInstance().register(eventListener);
        LayoutInflater.from(context).inflate(R.layout.qys_banner_view, this, true);
        bannerImage = findViewById(R.id.iv_banner);
        closeButton = findViewById(R.id.iv_close);

        // Both the close button and the whole view start hidden; loadAd decides the button's
        // visibility, and a loaded image shows the view.
        closeButton.setVisibility(GONE);
        setVisibility(GONE);

        bannerImage.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getInstance().unregister(eventListener);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.iv_banner) {
            handleClick();
        } else if (viewId == R.id.iv_close) {
            reportClose();
            notifyClose();
        }
    }

    public void loadAd(final FlashBean flashBean, boolean hideCloseBtn, final QYBannerListener listener) {
        // The listener is stored before the null check so that a null bean still produces a
        // NO_DATA error callback.
        this.listener = listener;
        this.flashBean = flashBean;
        if (hideCloseBtn) {
            closeButton.setVisibility(GONE);
        } else {
            closeButton.setVisibility(VISIBLE);
        }
        if (this.flashBean == null) {
            notifyError(ErrorCode.NO_DATA);
        } else {
            // Writes the banner type onto the caller's bean object before the report event is
            // built from it.
            this.flashBean.adType = AdRequestManager.TYPE_BANNER;
            if (reportEvent == null) {
                reportEvent = new FlashReportEvent(this.flashBean.adType);
            }
            loadImage();
            // This capture runs while the view may still be GONE; showDrawable schedules a second
            // one after the image makes the view visible.
            getUiWidthHeight();
        }
    }

    private void loadImage() {
        // A null bean or an empty image URL skips Glide and goes straight to the else branch.
        if (flashBean != null && !StringUtils.isEmpty(flashBean.getImageUrl())) {
            String url = flashBean.getImageUrl();
            Glide
                    .with(this)
                    .load(url)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            showDrawable(resource, transition);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }

                        // Helper called from onResourceReady; a non-null drawable shows the view,
                        // reports the show and records the size again.
                        public void showDrawable(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                            if (drawable != null) {
                                setViewShow(true);
                                bannerImage.setImageDrawable(drawable);
                                getUiWidthHeight();
                            } else {
                                setViewShow(false);
                            }
                        }

                        // A failed load hides the view and, through setViewShow(false), sends
                        // IMAGE_ERROR to the listener.
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            setViewShow(false);
                        }
                    });
        } else {
            // With no URL to load, the view is hidden and NO_DATA is sent, not IMAGE_ERROR.
            setVisibility(GONE);
            notifyError(ErrorCode.NO_DATA);
        }
    }

    /**
     * The show report is sent before onAdReady, so the listener sees ready only after the show is
     * recorded.
     */
    private void setViewShow(boolean isShow) {
        setVisibility(isShow ? VISIBLE : GONE);
        if (isShow) {
            if (reportEvent != null && flashBean != null) {
                reportEvent.reportShow(flashBean);
            }
            notifyReady();
        } else {
            notifyError(ErrorCode.IMAGE_ERROR);
        }
    }

    // Stores the laid-out size on the bean once the view has been measured.
    private void getUiWidthHeight() {
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, such as the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (flashBean != null) {
                    flashBean.viewWidth = getMeasuredWidth();
                    flashBean.viewHeight = getMeasuredHeight();
                }
            }
        }, 50);
    }

    private void notifyError(ErrorCode code) {
        if (listener != null) {
            listener.onAdError(code.getCode(), code.getMessage());
        }
    }

    private void notifyReady() {
        if (listener != null) {
            listener.onAdReady();
        }
    }

    private void notifyClick() {
        if (listener != null) {
            listener.onAdClick();
        }
    }

    private void notifyClose() {
        if (listener != null) {
            listener.onAdClose();
        }
    }


    private void handleClick() {
        // Taps before a successful loadAd do nothing, not even onAdClick.
        if (flashBean == null || reportEvent == null) {
            return;
        }
        // The listener hears the click before URLs are formatted and before any page or app is
        // opened.
        notifyClick();
        flashBean.reportUrls = ReportUrlFormatter.formatCommon(flashBean.reportUrls, flashBean);
        flashBean.actionUrls = ReportUrlFormatter.formatCommon(flashBean.actionUrls, flashBean);
        reportEvent.reportClick(flashBean);
        // When the call returns false a deep-link success is reported and nothing else opens;
        // otherwise the fallback below runs.
        if (!AdLauncher.failedToOpenDeepLink(context, flashBean.deepLink)) {
            reportEvent.reportDeepLinkSuccess(flashBean);
        } else {
            // A fail report is sent only for a non-empty link, so a bean without a deep link falls
            // through silently.
            if (!StringUtils.isEmpty(flashBean.deepLink)) {
                reportEvent.reportDeepLinkFail(flashBean);
            }
            if (PlatformGDT.isGdtAd(flashBean)) {
                // The download details are fetched first; on failure nothing is opened and nothing
                // further is reported.
                PlatformGDT.requestDownloadInfo(flashBean, new GdtCallback() {
                    @Override
                    public void onSuccess(String downloadUrl, String apkName, String md5) {
                        // The bean field is replaced by the updated one, so later clicks and
                        // reports use the download details.
                        flashBean = PlatformGDT.applyDownloadInfo(flashBean, downloadUrl, apkName, md5);
                        AdLauncher.openDownloadAd(context, flashBean, reportEvent, BannerService.class);
                    }

                    @Override
                    public void onFailure() {
                    }
                });
            } else {
                AdLauncher.openAd(context, flashBean, reportEvent, BannerService.class);
            }
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only down (true) and up (false) are recorded; moves and cancels pass through untouched.
        if (flashBean != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    flashBean.recordTouch(event, true);
                    break;
                case MotionEvent.ACTION_UP:
                    flashBean.recordTouch(event, false);
                    break;
            }
        }

        // Recording happens before dispatch, so the up event is stored on the bean before the
        // child view's click handler runs.
        return super.dispatchTouchEvent(event);
    }

    private void reportClose() {
        // Needs a loaded bean and report event; a close tap before loading still calls onAdClose
        // but reports nothing.
        if (!closeReported && flashBean != null && reportEvent != null) {
            closeReported = true;
            reportEvent.reportAdClose(flashBean);
        }
    }


}
