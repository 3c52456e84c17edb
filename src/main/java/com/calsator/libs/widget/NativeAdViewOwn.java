/*
 * Shows a single native ad from a FlashBean inside a LinearLayout. loadAd or a parsed request
 * response sets the bean, reports a show, tells the listener it is ready, then inflates one of
 * four layouts chosen by styleType. For cover and picture images, each load goes through Glide
 * into an ImageTarget, which sizes the view and image. For QYNativeListenerExtend listeners, it
 * also tracks each group's loaded URLs, failed URLs and drawables in maps keyed by URL lists, and
 * reports once every URL in the group has finished. Touch positions are recorded on the bean, the
 * close button notifies the listener, and updateViewHeight gives a separate height estimate.
 */
package com.calsator.libs.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.calsator.libs.R;
import com.calsator.libs.bean.FlashBean;
import com.calsator.libs.eventbus.EventBus;
import com.calsator.libs.eventbus.EventCallback;
import com.calsator.libs.config.ErrorCode;
import com.calsator.libs.utils.ErrorFactory;
import com.calsator.libs.utils.Logger;
import com.calsator.libs.utils.ScreenUtils;
import com.calsator.libs.utils.TimeFormat;
import com.calsator.libs.utils.StringUtils;
import com.calsator.libs.open.QYNativeListener;
import com.calsator.libs.open.QYNativeListenerExtend;
import com.calsator.libs.report.FlashReportEvent;
import com.calsator.libs.request.AdRequestManager;
import com.calsator.libs.request.RequestCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NativeAdViewOwn extends LinearLayout implements View.OnClickListener, RequestCallback {

    public static final String TAG = NativeAdViewOwn.class.getName();

    /**
     * Kept from the constructor; used to inflate layouts and for the Glide call in addImageHeight.
     */
    private Context context;

    /**
     * Replaced on every loadAd call, even one with a null bean, so that error still reaches it;
     * onSuccess reuses whatever listener was set last, and every notify method skips when it is
     * null.
     */
    private QYNativeListener listener;

    /**
     * The ad being shown; replaced by loadAd or by the first entry of a successful response, and
     * read by the binders, the touch recorder and the delayed size read.
     */
    private FlashBean flashBean;

    /**
     * Must be non-null before showAd runs, since showAd reports through it without a check.
     */
    private FlashReportEvent reportEvent;

    /**
     * Screen width minus 15 dp on each side, computed once at construction; e.g. a 1080 px screen
     * where dp2px(15) gives 45 yields 990.
     */
    private int contentWidth = 0;
    /**
     * Registered in init and unregistered on detach; registration happens only from the
     * constructor, so a view attached again after a detach stays unregistered.
     */
    private EventCallback eventListener = new EventCallback() {
    };

    /**
     * key为url，value为url组成的list
     */
    private Map<String, List<String>> urlGroups = new ConcurrentHashMap<>();

    /**
     * URLs of a group that have loaded. Like the maps below, keys are URL lists, and ArrayList
     * equality compares contents, so the separate copies put by the binders and the copy each
     * ImageTarget holds all find the same entry.
     */
    private Map<List<String>, List<String>> loadedUrls = new ConcurrentHashMap<>();
    /**
     * URLs of a group that failed, added by onLoadFailed whatever the listener type.
     */
    private Map<List<String>, List<String>> failedUrls = new ConcurrentHashMap<>();
    /**
     * Drawables of a group's loaded images, held weakly so the map does not keep them alive.
     */
    private Map<List<String>, WeakReference<List<Drawable>>> drawables = new ConcurrentHashMap<>();
    /**
     * Binders store false; while an entry is false or absent, each finished load resets the view's
     * width and height.
     */
    private Map<List<String>, Boolean> layoutFixed = new ConcurrentHashMap<>();

    /**
     * Constructor used when the view is inflated from XML.
     */
    public NativeAdViewOwn(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Computed once, so a later screen-size change is not reflected in image sizing.
        contentWidth = ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(15) * 2;
        EventBus.getInstance().register(eventListener);
    }

    /**
     * Pairs with the register call in init.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getInstance().unregister(eventListener);
    }

    /**
     * Stores the listener and bean, then shows the ad; a null bean only yields NO_DATA to the
     * listener.
     */
    public void loadAd(FlashBean flashBean, QYNativeListener listener) {
        this.listener = listener;
        this.flashBean = flashBean;
        if (this.flashBean == null) {
            notifyError(ErrorCode.NO_DATA);
        } else {
            // Every ad shown here reports as a native ad. The report event is created once and
            // reused by later loadAd calls.
            this.flashBean.adType = AdRequestManager.TYPE_NATIVE;
            if (reportEvent == null) {
                reportEvent = new FlashReportEvent(this.flashBean.adType);
            }
            // showAd inflates the views first, so the delayed size read that follows measures the
            // new layout.
            showAd();
            getUiWidthHeight();
        }
    }

    /**
     * Request callback: only the first parsed bean is shown; an empty or unparsable response
     * reports NO_DATA, and the type argument is not used.
     */
    @Override
    public void onSuccess(int type, String resp) {
        List<FlashBean> res = FlashBean.parseList(resp);
        if (res != null && !res.isEmpty()) {
            flashBean = res.get(0);
            flashBean.adType = AdRequestManager.TYPE_NATIVE;
            // Unlike loadAd, a response that arrives here always gets a fresh report event.
            reportEvent = new FlashReportEvent(flashBean.adType);
            showAd();
            getUiWidthHeight();
        } else {
            notifyError(ErrorCode.NO_DATA);
        }
    }

    /**
     * Turns the request failure code and message into an ErrorCode for the listener.
     */
    @Override
    public void onError(int type, int code, String msg) {
        notifyError(ErrorFactory.create(code, msg));
    }

    /**
     * Copies this view's measured size into the bean after a 50 ms delay.
     */
    private void getUiWidthHeight() {
        // The Handler uses the calling thread's Looper; the delay gives the new layout time to be
        // measured, and if no measure pass has run yet, zeros are stored.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (flashBean != null) {
                    flashBean.viewWidth = getMeasuredWidth();
                    flashBean.viewHeight = getMeasuredHeight();
                    Logger.debug("lwl", "信息流广告:width=" + flashBean.viewWidth + ";height=" + flashBean.viewHeight);

                }
            }
        }, 50);
    }

    /**
     * Order matters: the listener hears ready and the show is reported before the layout is
     * inflated, so both happen even if binding later fails to load images.
     */
    private void showAd() {
        if (flashBean == null) {
            notifyError(ErrorCode.NO_DATA);
            return;
        }
        notifyAdReady();

        reportEvent.reportShow(flashBean);
        //创建存放大图片、视频
        inflateLayout(flashBean.styleType);
    }

    @Override
    public void onClick(View v) {
        // Clicks on layout_main have no action here.
        if (v.getId() == R.id.iv_close) {
            handleClose();
        }
    }

    private void handleClose() {
        notifyAdClose();
    }

    /**
     * Sends the ErrorCode's code and message; dropped silently when no listener is set.
     */
    private void notifyError(ErrorCode code) {
        if (listener != null) {
            listener.onAdError(code.getCode(), code.getMessage());
        }
    }

    private void notifyAdReady() {
        if (listener != null) {
            listener.onAdReady();
        }
    }

    private void notifyAdClose() {
        if (listener != null) {
            listener.onAdClose();
        }
    }

    /**
     * Records down and up positions on the bean before children see the event, so they are
     * captured even when a child consumes the touch; other actions and a null bean are ignored.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (flashBean != null) {
            //记录触摸位置信息
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    flashBean.recordTouch(ev, true);
                    break;
                case MotionEvent.ACTION_UP:
                    flashBean.recordTouch(ev, false);
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Maps styleType to a layout: 5 is three pictures, 7 small picture, 8 video, and any other
     * value falls back to big picture.
     */
    private void inflateLayout(int type) {
        // Clears the previous ad's views, so repeated loads replace the content instead of
        // stacking it.
        removeAllViews();
        switch (type) {
            case 5: {
                ThreePicViewBinder binder = new ThreePicViewBinder();
                // Inflating with attachToRoot true returns the root, so each binder receives this
                // view itself, and ImageTarget later resizes this view through it.
                binder.bindView(LayoutInflater.from(context).inflate(R.layout.qys_item_native_own_array_pic, this, true), type);
                break;
            }
            case 7: {
                SmallPicViewBinder binder = new SmallPicViewBinder();
                binder.bindView(LayoutInflater.from(context).inflate(R.layout.qys_item_native_small_pic, this, true), type);
                break;
            }
            case 8: {
                VideoViewBinder binder = new VideoViewBinder();
                binder.bindView(LayoutInflater.from(context).inflate(R.layout.qys_item_native_video, this, true), type);
                break;
            }
            default: {
                BigPicViewBinder binder = new BigPicViewBinder();
                binder.bindView(LayoutInflater.from(context).inflate(R.layout.qys_item_native_own_big_pic, this, true), type);
                break;
            }
        }
        // Requests a redraw once the new children are bound.
        invalidate();
    }

    /**
     * Fills an inflated layout from flashBean and wires the close and main views to this view's
     * click handler.
     */
    private interface ViewBinder {
        /**
         * 绑定视图
         * @param view View
         */
        void bindView(View view, int type);
    }

    /**
     * Binds style 5: title, label and up to three images tracked as one group.
     */
    private class ThreePicViewBinder implements ViewBinder {

        ThreePicViewBinder() {
        }

        @Override
        public void bindView(View view, int type) {
            View layoutMain = view.findViewById(R.id.layout_main);
            TextView tvTitle = view.findViewById(R.id.tv_title);
            ImageView ivPic1 = view.findViewById(R.id.iv_pic1);
            ImageView ivPic2 = view.findViewById(R.id.iv_pic2);
            ImageView ivPic3 = view.findViewById(R.id.iv_pic3);
            TextView label = view.findViewById(R.id.tv_label);
            ImageButton close = view.findViewById(R.id.iv_close);
            close.setOnClickListener(NativeAdViewOwn.this);
            layoutMain.setOnClickListener(NativeAdViewOwn.this);
            if (flashBean != null) {
                String title = StringUtils.nullToEmpty(flashBean.title);
                String adFlag = StringUtils.nullToEmpty(flashBean.adLabel);
                tvTitle.setText(title);
                label.setText(adFlag);
                List<String> imageUrls = flashBean.imageUrls;
                // With fewer than three URLs only the text is set and no image loads. The whole
                // list keys the group, and the three that load are its pending URLs.
                if (imageUrls != null && imageUrls.size() >= 3) {
                    // Each map gets its own copy of the list as key, so later changes to the
                    // bean's list or to the pending list never alter a key's hash.
                    loadedUrls.put(new ArrayList<>(imageUrls), new ArrayList<String>());
                    failedUrls.put(new ArrayList<>(imageUrls), new ArrayList<String>());
                    layoutFixed.put(new ArrayList<>(imageUrls), false);
                    drawables.put(new ArrayList<>(imageUrls), new WeakReference<List<Drawable>>(new ArrayList<Drawable>()));
                    // The pending list shrinks as images finish, so it is a copy and the bean's own
                    // list keeps its URLs for the indexes below and for a later load.
                    List<String> pending = new ArrayList<>(imageUrls.subList(0, 3));
                    // All three URLs point at the same pending list, so whichever image finishes
                    // last sees it empty and triggers the group report.
                    urlGroups.put(imageUrls.get(0), pending);
                    loadImage(view, imageUrls, imageUrls.get(0), ivPic1,  type);

                    urlGroups.put(imageUrls.get(1), pending);
                    loadImage(view, imageUrls, imageUrls.get(1), ivPic2,  type);

                    urlGroups.put(imageUrls.get(2), pending);
                    loadImage(view, imageUrls, imageUrls.get(2), ivPic3,  type);
                }
            }
        }
    }

    /**
     * Loads at RGB_565 to halve bitmap memory; results go to an ImageTarget carrying the group,
     * URL and target ImageView.
     */
    private void loadImage(View container, List<String> group, String url, ImageView image, int type) {
        Glide.with(this)
                .load(url)
                .format(DecodeFormat.PREFER_RGB_565)
                .into(new ImageTarget(container, group, url, image, type));
    }

    /**
     * Receives one image load and updates the view, image size and group bookkeeping shared with
     * the other targets of the same group.
     */
    private class ImageTarget extends CustomTarget<Drawable> {
        private List<String> group;//url组成的组，如果只有一个url，则适配，如果多个view，需要得到这一组url全部失败才能获取失败的列表返回，否则是成功的列表
        private String url;
        private ImageView imageView;
        private View container;
        private int type;

        ImageTarget(View view, List<String> group, String url, ImageView imageView, int type) {
            // Copied at construction, before any pending list shrinks, so the target always looks
            // up the original group key.
            this.group = new ArrayList<>(group);
            this.url = url;
            this.imageView = imageView;
            this.container = view;
            this.type = type;
        }

        /**
         * Shows the image, sizes it, then records the result for extended listeners.
         */
        @Override
        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
            imageView.setImageDrawable(resource);
            // Resets this view to contentWidth wide and wrap-content high unless the group is
            // marked fixed.
            Boolean fixed = layoutFixed.get(group);
            if (fixed == null || !fixed) {
                ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
                layoutParams.width = contentWidth;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                container.setLayoutParams(layoutParams);
            }

            int maxH;
            // A group of more than one URL counts as multi-image, capping width at a third of
            // contentWidth; with 990 px that is Math.round(330.0) = 330.
            if (group.size() > 1) {
                //多图：每张宽度限制为内容宽度的三分之一
                maxH = Math.round(contentWidth / 3.0f);
                imageView.setMaxWidth(maxH);
            } else {
                //大图
                float curImageSize = contentWidth * 1.0f / resource.getIntrinsicWidth() * resource.getIntrinsicHeight();
                // A 600x400 image scaled to 990 px wide would be 990/600*400 = 660 px high, so the
                // max height becomes min(660, 500) = 500.
                maxH = Math.min( (int) Math.floor(curImageSize), 500);
                imageView.setMaxHeight(maxH);
            }

            Logger.info(TAG, "onResourceReady maxH: " + maxH + " curImageSize is: " + group.size());
            if (listener != null) {
                //SAAS渠道需要返回一个集合view上面单独处理
                if (listener instanceof QYNativeListenerExtend) {
                    // Only runs when this URL still has a pending list, i.e. the view was bound
                    // through a tracked binder.
                    if (urlGroups.get(url) != null) {
                        List<String> urls = urlGroups.get(url);
                        if (urls != null && urls.size() > 0) {
                            //组里面移除url
                            urls.remove(url);
                            //组里面都加载完了才能给调用者图片结果
                            WeakReference<List<Drawable>> drawableRefList = drawables.get(group);
                            // If the map entry is missing or its list has been collected, a new
                            // list is started and stored so this drawable is still collected.
                            if (drawableRefList == null) {
                                drawableRefList = new WeakReference<>(new ArrayList<Drawable>());
                            }
                            List<Drawable> tmp = drawableRefList.get();
                            if (tmp == null) {
                                tmp = new ArrayList<>();
                                drawableRefList = new WeakReference<>(tmp);
                            }
                            tmp.add(resource);
                            drawables.put(group, drawableRefList);

                            List<String> tmpUrls = loadedUrls.get(group);
                            if (tmpUrls == null) {
                                tmpUrls = new ArrayList<String>();
                            }
                            tmpUrls.add(url);
                            loadedUrls.put(group, tmpUrls);

                            // Example with three URLs: A loads (pending 2), B fails (pending 1), C
                            // loads (pending 0), so C reports success with loaded [A, C] and
                            // failed [B].
                            if (urls.size() <= 0) {
                                //已经加载完毕
                                ((QYNativeListenerExtend)listener).onAdViewLoadSuccess(type, drawableRefList, tmpUrls, failedUrls.get(group));
                            }
                        }
                    }
                }
            }

        }

        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {
            Logger.debug("onLoadCleared", "placeholder: " + placeholder);
        }

        /**
         * Shows the failure icon, sizes the view like a success, records the URL as failed, and
         * reports to extended listeners when the group is done.
         */
        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
            super.onLoadFailed(errorDrawable);
            imageView.setImageResource(R.drawable.qys_ic_loading_fail);
            Boolean fixed = layoutFixed.get(group);
            if (fixed == null || !fixed) {
                ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
                layoutParams.width = contentWidth;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                container.setLayoutParams(layoutParams);
            }

            // Stays 0 for a single-image group, since no height cap is applied without a decoded
            // image.
            int maxH = 0;
            if (group.size() > 1) {
                //多图：每张宽度限制为内容宽度的三分之一
                maxH = Math.round(contentWidth / 3.0f);
                imageView.setMaxWidth(maxH);
            }
            Logger.info(TAG, "onLoadFailed maxH: " + maxH + " curImageSize is: " + group.size());


            // A missing entry is replaced by a new list holding only this URL.
            List<String> fl = failedUrls.get(group);
            if (fl == null) {
                fl = new ArrayList<String>();
            }

            fl.add(url);
            failedUrls.put(group, fl);

            if (listener != null) {
                //渠道需要返回一个集合上面单独处理
                if (listener instanceof QYNativeListenerExtend) {
                    if (urlGroups.get(url) != null) {
                        List<String> urls = urlGroups.get(url);
                        if (urls != null && urls.size() > 0) {
                            //组里面移除url
                            urls.remove(url);
                            //组里面都加载完了才能给调用者图片结果
                            List<String> tmpUrls = loadedUrls.get(group);
                            // When this failure ends the group: with no loaded URLs it reports
                            // failure with the last error drawable and all failed URLs; otherwise
                            // it reports success with the loaded drawables and both URL lists.
                            if (urls.size() <= 0) {
                                //已经加载完毕
                                if (tmpUrls == null || tmpUrls.size() <= 0) {
                                    //都失败了
                                    ((QYNativeListenerExtend)listener).onAdViewLoadFailed(type, errorDrawable, fl);
                                } else {
                                    ((QYNativeListenerExtend)listener).onAdViewLoadSuccess(type, drawables.get(group), tmpUrls, fl);
                                }
                            } else {
                                //部分结束
                                for (String ur : urls) {
                                    // Maps each URL still pending to the shrunken list.
                                    urlGroups.put(ur, urls);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Binds every style not handled by another binder: title, label and one image stretched with
     * FIT_XY, tracked as a one-URL group.
     */
    private class BigPicViewBinder implements ViewBinder {

        @Override
        public void bindView(View view, int type) {
            View layoutMain = view.findViewById(R.id.layout_main);
            TextView tvTitle = view.findViewById(R.id.tv_title);
            ImageView ivPic = view.findViewById(R.id.iv_pic);
            TextView label = view.findViewById(R.id.tv_label);
            ImageButton close = view.findViewById(R.id.iv_close);

            close.setOnClickListener(NativeAdViewOwn.this);
            layoutMain.setOnClickListener(NativeAdViewOwn.this);
            if (flashBean != null) {
                ivPic.setScaleType(ImageView.ScaleType.FIT_XY);
                String title = StringUtils.nullToEmpty(flashBean.title);
                String adFlag = StringUtils.nullToEmpty(flashBean.adLabel);
                tvTitle.setText(title);
                label.setText(adFlag);
                String url = flashBean.getImageUrl();
                List<String> urls = new ArrayList<>();
                urls.add(url);
                // The pending list for the single URL; its copies serve as keys in the other maps.
                urlGroups.put(url, urls);
                drawables.put(new ArrayList<>(urls), new WeakReference<List<Drawable>>(new ArrayList<Drawable>()));
                loadedUrls.put(new ArrayList<>(urls), new ArrayList<String>());
                failedUrls.put(new ArrayList<>(urls), new ArrayList<String>());
                layoutFixed.put(new ArrayList<>(urls), false);
                loadImage(view, urls, urls.get(0), ivPic,  type);
            }
        }
    }

    /**
     * Binds style 7: title, label and one image loaded straight into the ImageView, so no group is
     * tracked and extended listeners get no image callback for this style.
     */
    private class SmallPicViewBinder implements ViewBinder {

        @Override
        public void bindView(View view, int type) {
            View layoutMain = view.findViewById(R.id.layout_main);
            TextView tvTitle = view.findViewById(R.id.tv_title);
            ImageView ivPic = view.findViewById(R.id.iv_pic);
            TextView label = view.findViewById(R.id.tv_label);
            ImageButton close = view.findViewById(R.id.iv_close);
            close.setOnClickListener(NativeAdViewOwn.this);
            layoutMain.setOnClickListener(NativeAdViewOwn.this);
            if (flashBean != null) {
                String title = StringUtils.nullToEmpty(flashBean.title);
                String adFlag = StringUtils.nullToEmpty(flashBean.adLabel);
                tvTitle.setText(title);
                label.setText(adFlag);
                Glide.with(NativeAdViewOwn.this).load(flashBean.getImageUrl()).into(ivPic);
            }
        }
    }

    /**
     * Binds style 8: duration, text and a preview that is either the cover image or a frame taken
     * from the video.
     */
    private class VideoViewBinder implements ViewBinder {

        @Override
        public void bindView(View view, int type) {
            View layoutMain = view.findViewById(R.id.layout_main);
            TextView tvTitle = view.findViewById(R.id.tv_title);
            ImageView ivPic = view.findViewById(R.id.iv_pic);
            TextView label = view.findViewById(R.id.tv_label);
            ImageButton close = view.findViewById(R.id.iv_close);
            TextView time = view.findViewById(R.id.tv_time);
            close.setOnClickListener(NativeAdViewOwn.this);
            layoutMain.setOnClickListener(NativeAdViewOwn.this);
            // Without a video URL nothing is filled in, and neither a load nor a callback happens.
            if (flashBean != null && !TextUtils.isEmpty(flashBean.videoUrl)) {
                time.setText(TimeFormat.formatDuration(flashBean.videoDuration));
                String title = StringUtils.nullToEmpty(flashBean.title);
                String adFlag = StringUtils.nullToEmpty(flashBean.adLabel);
                tvTitle.setText(title);
                label.setText(adFlag);
                //开始加载视频
                List<String> urls = new ArrayList<>();
                // The cover URL is preferred as the group's single URL; the video URL is used only
                // when there is no cover.
                if (!TextUtils.isEmpty(flashBean.coverUrl)) {
                    String url = flashBean.coverUrl;
                    urls.add(url);
                    urlGroups.put(url, urls);
                } else {
                    String url = flashBean.videoUrl;
                    urls.add(url);
                    urlGroups.put(url, urls);
                }

                // A cover goes through the tracked Glide path like a big picture; otherwise a
                // frame is read from the video.
                if (!StringUtils.isEmpty(flashBean.coverUrl)) {
                    drawables.put(new ArrayList<>(urls), new WeakReference<List<Drawable>>(new ArrayList<Drawable>()));
                    //1.图片
                    loadedUrls.put(new ArrayList<>(urls), new ArrayList<String>());
                    failedUrls.put(new ArrayList<>(urls), new ArrayList<String>());
                    layoutFixed.put(new ArrayList<>(urls), false);
                    loadImage(view, urls, urls.get(0), ivPic, type);
                } else {
                    //2.视频
                    try {
                        // The frame is read on the calling thread; a null result reports failure
                        // with the video URL.
                        Bitmap bitmap = StringUtils.getVideoFrame(flashBean.videoUrl);
                        if (bitmap != null) {
                            // view is this ad view, so it is resized directly, as ImageTarget does
                            // for images.
                            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

                            layoutParams.width = contentWidth;
                            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            view.setLayoutParams(layoutParams);

                            ivPic.setImageBitmap(bitmap);
                            List<Drawable> tmp = new ArrayList<Drawable>();
                            tmp.add(ivPic.getDrawable());
                            WeakReference<List<Drawable>> drawRef = new WeakReference<>(tmp);
                            // instanceof is false for a null listener, so a missing listener gets
                            // no report.
                            if (listener instanceof QYNativeListenerExtend) {
                                ((QYNativeListenerExtend)listener).onAdViewLoadSuccess(type, drawRef, urls, null);
                            }
                        } else if (listener instanceof QYNativeListenerExtend) {
                            ((QYNativeListenerExtend)listener).onAdViewLoadFailed(type, null, urls);
                        }
                    } catch (Exception e) {
                        // Any exception while reading the frame is logged and reported to an
                        // extended listener as a load failure for the video URL.
                        e.printStackTrace();
                        if (listener instanceof QYNativeListenerExtend) {
                            ((QYNativeListenerExtend)listener).onAdViewLoadFailed(type, null, urls);
                        }
                    }
                }
            }
        }
    }

    /**
     * Height measure mode from the last measure pass; only logged in the shown code.
     */
    private int measureMode;

    /**
     * Measures as a normal LinearLayout, then records and logs the height mode from its parent.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //测量信息流
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureMode = MeasureSpec.getMode(heightMeasureSpec);

        if (measureMode == MeasureSpec.AT_MOST) {
            Logger.debug("mediaAdView", "onMeasure:wrap_content");
        } else if (measureMode == MeasureSpec.EXACTLY) {
            Logger.debug("mediaAdView", "onMeasure:match_parent或固定高度");
        } else if (measureMode == MeasureSpec.UNSPECIFIED) {
            Logger.debug("mediaAdView", "onMeasure:未知");
        } else {
            Logger.debug("mediaAdView", "onMeasure:以上都不是");
        }
    }

    /**
     * Estimated ad height in pixels, set by updateViewHeight; separate from the bean's viewHeight.
     */
    private int viewHeight=0;

    /**
     * Sets the estimate to a 55 dp base at once, then adds the image's pixel height when Glide
     * delivers the bitmap.
     */
    public void addImageHeight(String url){
        viewHeight=ScreenUtils.dp2px(55);

        // Asynchronous: a getViewHeight call before the bitmap arrives returns only the base, e.g.
        // 165 if dp2px(55) gives 165, then 565 after a 400 px high bitmap.
        Glide.with(context).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                int h=resource.getHeight();
                viewHeight=h+viewHeight;
            }
        });

    }

    /**
     * May still lack the image height while addImageHeight's load is running.
     */
    public int getViewHeight() {
        return viewHeight;
    }

    /**
     * Gives style 5 a fixed 135 dp and style 7 a fixed 100 dp; a null bean leaves the previous
     * value unchanged.
     */
    public void updateViewHeight(FlashBean flashBean) {
        if (flashBean != null) {
            int type = flashBean.styleType;
            Logger.debug("mediaAdView", "onMeasure:type" + type);
            switch (type) {
                case 5: {
                    viewHeight=ScreenUtils.dp2px(135);
                    break;
                }
                case 7: {
                    viewHeight=ScreenUtils.dp2px(100);
                    break;
                }
                // Covers style 8 and any other style: the base plus the height of the bean's image
                // URL.
                default:
                    addImageHeight(flashBean.getImageUrl());
                    break;
            }
        }
    }
}
