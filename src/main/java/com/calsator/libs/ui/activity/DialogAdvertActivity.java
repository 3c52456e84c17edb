/*
 * Shows one interstitial from the Intent's bean and turns what the user does into reports and
 * EventBus events. onCreate builds the report event, then shows either a page or a Glide picture;
 * either path calls onShown, which reports the show and posts 6. Touches store down and up
 * positions in the bean before any click, so handleClick can fill them into the click URLs.
 */
package com.calsator.libs.ui.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.calsator.libs.R;
import com.calsator.libs.bean.FlashBean;
import com.calsator.libs.event.DialogCallbackEvent;
import com.calsator.libs.eventbus.EventBus;
import com.calsator.libs.platform.GdtCallback;
import com.calsator.libs.platform.PlatformGDT;
import com.calsator.libs.report.FlashReportEvent;
import com.calsator.libs.report.ReportUrlFormatter;
import com.calsator.libs.request.AdRequestManager;
import com.calsator.libs.service.MediaService;
import com.calsator.libs.utils.AdLauncher;
import com.calsator.libs.utils.StringUtils;

/**
 * Shows the interstitial in extra "bean" over the caller: its picture, or for creativeType 8 its
 * creativeContent as a page, with a close button. QYInterstitialAd hears of it through EventBus:
 * DialogCallbackEvent 6 when the ad is shown, 4 on a click, 5 on close.
 */
public class DialogAdvertActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Shared by every handler; handleClick may swap it for the bean with GDT download details
     * applied.
     */
    private FlashBean flashBean;
    private FlashReportEvent reportEvent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qys_dialog_advert);
        flashBean = (FlashBean) getIntent().getSerializableExtra("bean");
        // With no bean there is nothing to show, so the activity ends before any field is used and
        // no event is posted.
        if (flashBean == null) {
            finish();
            return;
        }
        // Set before reportEvent is built, so the logged type is always 3 whatever the server
        // sent.
        flashBean.adType = AdRequestManager.TYPE_INTERSTITIAL;
        reportEvent = new FlashReportEvent(flashBean.adType);
        findViewById(R.id.iv_close).setOnClickListener(this);
        final ImageView image = findViewById(R.id.iv_pic);
        // The picture gets the touch listener in both branches; the page also gets it when
        // creativeType is 8.
        image.setOnTouchListener(this);
        if (flashBean.creativeType == 8) {
            // The content is a page; a tap on one of its links is the click.
            WebView web = findViewById(R.id.wv_content);
            image.setVisibility(View.GONE);
            web.setVisibility(View.VISIBLE);
            web.setOnTouchListener(this);
            web.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning true keeps the WebView from loading the link itself, and each link
                    // tap counts as a new click.
                    handleClick();
                    return true;
                }
            });
            web.loadDataWithBaseURL(null, flashBean.creativeContent, "text/html", "utf-8", null);
            // Counts as shown as soon as loading starts, not when the page finishes.
            onShown();
        } else {
            image.setOnClickListener(this);
            // The ad counts as shown once its picture is; a picture that fails leaves the
            // placeholder and the close button.
            Glide.with(this).load(flashBean.getMaterialUrl()).into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    image.setImageDrawable(resource);
                    onShown();
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    // No show report and no event 6 here, so a failed picture never counts as
                    // shown, yet a tap on it still reaches handleClick.
                    image.setImageResource(R.drawable.qys_ic_loading_fail);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close) {
            close();
        } else {
            handleClick();
        }
    }

    @Override
    public void onBackPressed() {
        close();
    }

    /**
     * Keeps the touch positions that click URLs carry; the touch goes on to the view.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // recordTouch gets true for a down and false for an up; other actions, such as a move, are
        // not kept.
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
            flashBean.recordTouch(event, event.getAction() == MotionEvent.ACTION_DOWN);
        }
        // Returning false lets the click listener or the WebView still receive the touch.
        return false;
    }

    private void onShown() {
        reportEvent.reportShow(flashBean);
        post(6);
    }

    /**
     * As the banner: the click is reported, then the deep link is tried first and the ad opens
     * only when it fails.
     */
    private void handleClick() {
        // Event 4 goes out before any report or launch, whatever the deep link then does.
        post(4);
        // The formatted arrays replace the bean's own, so the macros are gone after the first
        // click and a later click reuses that click's values.
        flashBean.reportUrls = ReportUrlFormatter.formatCommon(flashBean.reportUrls, flashBean);
        flashBean.actionUrls = ReportUrlFormatter.formatCommon(flashBean.actionUrls, flashBean);
        reportEvent.reportClick(flashBean);
        // An empty link also counts as failed, so a bean without one goes straight on; a link that
        // opens ends the click here.
        if (!AdLauncher.failedToOpenDeepLink(this, flashBean.deepLink)) {
            reportEvent.reportDeepLinkSuccess(flashBean);
            return;
        }
        // The fail report goes out only when there was a link that failed.
        if (!StringUtils.isEmpty(flashBean.deepLink)) {
            reportEvent.reportDeepLinkFail(flashBean);
        }
        if (PlatformGDT.isGdtAd(flashBean)) {
            // GDT ads fetch their download details first; if that fails, nothing opens.
            PlatformGDT.requestDownloadInfo(flashBean, new GdtCallback() {
                @Override
                public void onSuccess(String downloadUrl, String apkName, String md5) {
                    // The replaced bean is the one MediaService receives and later close reports
                    // use.
                    flashBean = PlatformGDT.applyDownloadInfo(flashBean, downloadUrl, apkName, md5);
                    AdLauncher.openDownloadAd(DialogAdvertActivity.this, flashBean, reportEvent, MediaService.class);
                }

                @Override
                public void onFailure() {
                }
            });
        } else {
            AdLauncher.openAd(this, flashBean, reportEvent, MediaService.class);
        }
    }

    private void close() {
        // Guards against a second close, for example back pressed after the close button, so the
        // close report and event 5 go out only once.
        if (isFinishing()) {
            return;
        }
        reportEvent.reportAdClose(flashBean);
        post(5);
        finish();
    }

    private void post(int type) {
        DialogCallbackEvent event = new DialogCallbackEvent();
        event.setType(type);
        EventBus.getInstance().post(event);
    }
}
