/*
 * Shows a native ad built from a FlashBean, inflating one of four layouts picked by the bean's
 * styleType and filling in the title, label, images or video details. The bean arrives either
 * through loadAd or, as a RequestCallback, from a response whose first parsed item is used. showAd
 * calls onAdReady and reports a show right away, then inflates the layout, so readiness does not
 * wait for images. onMeasure stores the height measure mode, which the big-picture layout reads a
 * few milliseconds later to choose how its image scales. Taps on the main area format the report
 * URLs and open a video, a deep link, a GDT download or a plain ad, while close taps report once
 * and notify the listener.
 */
package com.calsator.libs.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calsator.libs.R;
import com.calsator.libs.bean.FlashBean;
import com.calsator.libs.eventbus.EventBus;
import com.calsator.libs.eventbus.EventCallback;
import com.calsator.libs.config.ErrorCode;
import com.calsator.libs.utils.ErrorFactory;
import com.calsator.libs.utils.TimeFormat;
import com.calsator.libs.utils.StringUtils;
import com.calsator.libs.utils.AdLauncher;
import com.calsator.libs.utils.Logger;
import com.calsator.libs.open.QYNativeListener;
import com.calsator.libs.platform.GdtCallback;
import com.calsator.libs.platform.PlatformGDT;
import com.calsator.libs.report.FlashReportEvent;
import com.calsator.libs.report.ReportUrlFormatter;
import com.calsator.libs.request.AdRequestManager;
import com.calsator.libs.request.RequestCallback;
import com.calsator.libs.service.MediaService;

import java.util.List;

public class NativeAdView extends LinearLayout implements View.OnClickListener, RequestCallback {
    private Context context;
    private QYNativeListener listener;
    private FlashReportEvent reportEvent;
    private FlashBean flashBean;
    /**
     * An empty callback registered on the EventBus in init and unregistered on detach; the same
     * instance is needed for both calls.
     */
    private EventCallback eventListener = new EventCallback() {};
    /**
     * Height mode from the latest onMeasure; it is 0, which equals MeasureSpec.UNSPECIFIED, until
     * the first measure pass.
     */
    private int measureMode;
    /**
     * Set on the first close report and never reset, so a view reports close at most once even
     * after reloads.
     */
    private boolean closeReported = false;

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        EventBus.getInstance().register(eventListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getInstance().unregister(eventListener);
    }

    /**
     * Unlike the banner, there is no close-button option and no image gate: the show is reported
     * as soon as the bean is non-null.
     */
    public void loadAd(FlashBean flashBean, QYNativeListener listener) {
        this.listener = listener;
        this.flashBean = flashBean;
        if (this.flashBean == null) {
            notifyError(ErrorCode.NO_DATA);
        } else {
            this.flashBean.adType = AdRequestManager.TYPE_NATIVE;
            // Here the existing report event is reused; onSuccess always builds a fresh one.
            if (reportEvent == null) {
                reportEvent = new FlashReportEvent(this.flashBean.adType);
            }
            showAd();
            getUiWidthHeight();
        }
    }

    @Override
    public void onSuccess(int requestType, String response) {
        // A null or empty list gives NO_DATA; for a list of three ads only the first is shown and
        // the rest are dropped.
        List<FlashBean> list = FlashBean.parseList(response);
        if (list == null || list.isEmpty()) {
            notifyError(ErrorCode.NO_DATA);
        } else {
            // Replaces any bean set by loadAd and retags it as native before the show is reported.
            flashBean = list.get(0);
            flashBean.adType = AdRequestManager.TYPE_NATIVE;
            reportEvent = new FlashReportEvent(flashBean.adType);
            showAd();
            getUiWidthHeight();
        }
    }

    @Override
    public void onError(int requestType, int errorCode, String errorMessage) {
        // The request's numeric code and message are turned into an ErrorCode so the listener gets
        // the same callback shape as local errors.
        notifyError(ErrorFactory.create(errorCode, errorMessage));
    }

    // Stores the laid-out size on the bean once the view has been measured.
    private void getUiWidthHeight() {
        // Same delayed size capture as the banner; the Handler needs a Looper on the calling
        // thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (flashBean != null) {
                    flashBean.viewWidth = getMeasuredWidth();
                    flashBean.viewHeight = getMeasuredHeight();
                    Logger.log("devlog", "信息流广告:width=" + flashBean.viewWidth + ";height=" + flashBean.viewHeight);
                }
            }
        }, 50);
    }


    /**
     * Both callers set reportEvent before calling here, so the show report below has a target.
     */
    private void showAd() {
        if (flashBean == null) {
            notifyError(ErrorCode.NO_DATA);
        } else {
            // onAdReady and the show report both fire before the layout exists or any image has
            // loaded.
            notifyReady();
            reportEvent.reportShow(flashBean);
            // Layout inflation comes last; until it runs, the view has no children to tap.
            inflateLayout(flashBean.styleType);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The ids come from whichever layout was inflated; every bind method sets this view as
        // click listener on both views.
        if (viewId == R.id.layout_main) {
            onLayoutClicked();
        } else if (viewId == R.id.iv_close) {
            onCloseClicked();
        }
    }

    private void onCloseClicked() {
        reportClose();
        notifyClose();
    }

    private void onLayoutClicked() {
        if (flashBean == null || reportEvent == null) {
            return;
        }
        // Here URLs are formatted before the listener hears the click, the reverse of the banner's
        // order.
        flashBean.reportUrls = ReportUrlFormatter.formatCommon(flashBean.reportUrls, flashBean);
        flashBean.actionUrls = ReportUrlFormatter.formatCommon(flashBean.actionUrls, flashBean);
        notifyClick();
        // Video ads with a video source are opened directly.
        if (flashBean.styleType == 8 && !StringUtils.isEmpty(flashBean.videoUrl)) {
            // The video branch reports the click but never tries the deep link or the download
            // path.
            reportEvent.reportClick(flashBean);
            AdLauncher.openVideoAd(context, flashBean, reportEvent);
        } else {
            reportEvent.reportClick(flashBean);
            // As in the banner, a false result means the deep link opened; an empty deep link
            // falls through without a fail report.
            if (!AdLauncher.failedToOpenDeepLink(context, flashBean.deepLink)) {
                reportEvent.reportDeepLinkSuccess(flashBean);
            } else {
                if (!StringUtils.isEmpty(flashBean.deepLink)) {
                    reportEvent.reportDeepLinkFail(flashBean);
                }
                if (PlatformGDT.isGdtAd(flashBean)) {
                    // On lookup failure nothing opens and no further report is sent.
                    PlatformGDT.requestDownloadInfo(flashBean, new GdtCallback() {
                        @Override
                        public void onSuccess(String downloadUrl, String apkName, String md5) {
                            // The bean field is replaced, so later clicks reuse the download
                            // details.
                            flashBean = PlatformGDT.applyDownloadInfo(flashBean, downloadUrl, apkName, md5);
                            AdLauncher.openDownloadAd(context, flashBean, reportEvent, MediaService.class);
                        }

                        @Override
                        public void onFailure() {

                        }
                    });
                } else {
                    // Non-GDT ads open directly, with MediaService passed as the service class.
                    AdLauncher.openAd(context, flashBean, reportEvent, MediaService.class);
                }
            }

        }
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

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Down is stored with true and up with false before dispatch, so the values are on the
        // bean before a child click fires.
        if (flashBean != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    flashBean.recordTouch(ev, true);
                    break;
                case MotionEvent.ACTION_UP:
                    flashBean.recordTouch(ev, false);
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * removeAllViews clears the previous layout so a second load replaces it instead of stacking a
     * new one below.
     */
    private void inflateLayout(int type) {
        removeAllViews();
        // Switch matching does not depend on case order, so 5, 7 and 8 reach their own layouts;
        // every other value, e.g. styleType 3, gets the big picture.
        switch (type) {
            default:
            case 6:
            case 1:
            case 2:
                // inflate with attachToRoot true returns this view, so the bind method searches
                // the whole view tree.
                bindBigPic(LayoutInflater.from(context).inflate(R.layout.qys_item_native_big_pic, this, true));
                break;
            case 5:
                bindArrayPic(LayoutInflater.from(context).inflate(R.layout.qys_item_native_array_pic, this, true));
                break;
            case 7:
                bindSmallPic(LayoutInflater.from(context).inflate(R.layout.qys_item_native_small_pic, this, true));
                break;
            case 8:
                bindVideo(LayoutInflater.from(context).inflate(R.layout.qys_item_native_video, this, true));
                break;
        }
    }

    private void bindArrayPic(View view) {
        View layoutMain = view.findViewById(R.id.layout_main);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        ImageView ivPic1 = view.findViewById(R.id.iv_pic1);
        ImageView ivPic2 = view.findViewById(R.id.iv_pic2);
        ImageView ivPic3 = view.findViewById(R.id.iv_pic3);
        TextView tvLabel = view.findViewById(R.id.tv_label);
        ImageButton ivClose = view.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);
        layoutMain.setOnClickListener(this);
        if (flashBean != null) {
            tvTitle.setText(StringUtils.nullToEmpty(flashBean.title));
            tvLabel.setText(StringUtils.nullToEmpty(flashBean.adLabel));
            List<String> list = flashBean.imageUrls;
            // All three images load only when at least three URLs exist; with two URLs no image is
            // set, and URLs past the third are ignored.
            if (list != null && list.size() >= 3) {
                Glide.with(this).load(list.get(0)).into(ivPic1);
                Glide.with(this).load(list.get(1)).into(ivPic2);
                Glide.with(this).load(list.get(2)).into(ivPic3);
            }
        }
    }

    private void bindBigPic(View view) {
        View layoutMain = view.findViewById(R.id.layout_main);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        ImageView ivPic = view.findViewById(R.id.iv_pic);
        TextView tvLabel = view.findViewById(R.id.tv_label);
        ImageButton ivClose = view.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);
        layoutMain.setOnClickListener(this);
        if (flashBean != null) {
            tvTitle.setText(StringUtils.nullToEmpty(flashBean.title));
            tvLabel.setText(StringUtils.nullToEmpty(flashBean.adLabel));
            Glide.with(this).load(flashBean.getImageUrl()).into(ivPic);
            // Stretch the image only when the container height is fixed.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // EXACTLY means a fixed or match_parent height, so FIT_XY fills that box;
                    // wrap_content or unspecified keeps the aspect ratio with FIT_CENTER.
                    if (measureMode == MeasureSpec.EXACTLY) {
                        ivPic.setScaleType(ImageView.ScaleType.FIT_XY);
                    } else {
                        ivPic.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }
                }
            }, 10);

        }
    }

    /**
     * Same binding as the big picture, without the delayed scale-type choice.
     */
    private void bindSmallPic(View view) {
        View layoutMain = view.findViewById(R.id.layout_main);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        ImageView ivPic = view.findViewById(R.id.iv_pic);
        TextView tvLabel = view.findViewById(R.id.tv_label);
        ImageButton ivClose = view.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);
        layoutMain.setOnClickListener(this);
        if (flashBean != null) {
            tvTitle.setText(StringUtils.nullToEmpty(flashBean.title));
            tvLabel.setText(StringUtils.nullToEmpty(flashBean.adLabel));
            Glide.with(this).load(flashBean.getImageUrl()).into(ivPic);
        }
    }

    private void bindVideo(View view) {
        View layoutMain = view.findViewById(R.id.layout_main);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        ImageView ivPic = view.findViewById(R.id.iv_pic);
        TextView tvLabel = view.findViewById(R.id.tv_label);
        ImageButton ivClose = view.findViewById(R.id.iv_close);
        TextView tvTime = view.findViewById(R.id.tv_time);
        ivClose.setOnClickListener(this);
        layoutMain.setOnClickListener(this);
        if (flashBean != null) {
            // The duration label is set even when neither a cover nor a video frame is available.
            tvTime.setText(TimeFormat.formatDuration(flashBean.videoDuration));
            tvTitle.setText(StringUtils.nullToEmpty(flashBean.title));
            tvLabel.setText(StringUtils.nullToEmpty(flashBean.adLabel));
            if (!StringUtils.isEmpty(flashBean.coverUrl)) {
                Glide.with(this).load(flashBean.coverUrl).into(ivPic);
            } else {
                // No cover image: fall back to a frame taken from the video.
                try {
                    // Any exception here is swallowed and the image stays empty, as does a null
                    // bitmap.
                    Bitmap bitmap = StringUtils.getVideoFrame(flashBean.videoUrl);
                    if (bitmap != null) {
                        ivPic.setImageBitmap(bitmap);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Only the height mode is kept; the width spec does not affect any stored state.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The stored mode is read by the delayed task in bindBigPic; the log lines below only
        // record which mode arrived.
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        measureMode = mode;

        if (mode == MeasureSpec.AT_MOST) {
            Logger.log("mediaAdView", "onMeasure:wrap_content");
        } else if (mode == MeasureSpec.EXACTLY) {
            Logger.log("mediaAdView", "onMeasure:match_parent或固定高度");
        } else if (mode == MeasureSpec.UNSPECIFIED) {
            Logger.log("mediaAdView", "onMeasure:未知");
        } else {
            Logger.log("mediaAdView", "onMeasure:以上都不是");
        }
    }

    private void reportClose() {
        // Needs a loaded bean and report event; a close tap before loading still calls onAdClose
        // but sends no report.
        if (!closeReported && flashBean != null && reportEvent != null) {
            closeReported = true;
            reportEvent.reportAdClose(flashBean);
        }
    }
}
