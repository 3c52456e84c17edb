/*
 * Plain stand-in for the Valretix mediation SDK (an ad service not in the project): the
 * interstitial. The project has no interstitial adapter, so it answers plainly: for a non-empty
 * block id it covers the activity's content with a solid placeholder that has a close button.
 */
package com.valretix;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

public class ValretixInterstitialAd {

    public interface AdInteractionListener {

        void onAdClicked();

        void onAdDisplayed();

        void onAdDismissed();

        void onAdError(int errorCode, String message);
    }

    /**
     * Nothing to prepare: the placeholder is built in the activity given to show.
     */
    public ValretixInterstitialAd(Activity activity) {
    }

    public boolean isReady(String blockId) {
        return !TextUtils.isEmpty(blockId);
    }

    /**
     * Callbacks come on the main thread: onAdDisplayed once the placeholder is up, onAdClicked for
     * a tap on it, onAdDismissed when its close button is tapped.
     */
    public void show(final Activity activity, final String blockId, final AdInteractionListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(blockId)) {
                    listener.onAdError(ValretixAdsError.INVALID_ARGUMENT.getCode(), "The block id is empty.");
                    return;
                }
                showPlaceholder(activity, listener);
            }
        });
    }

    private void showPlaceholder(Activity activity, final AdInteractionListener listener) {
        final ViewGroup content = activity.findViewById(android.R.id.content);
        final FrameLayout adView = new FrameLayout(activity);
        adView.setBackgroundColor(Color.rgb(0x1e, 0x3a, 0x6e));
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked();
            }
        });
        Button close = new Button(activity);
        close.setText("关闭");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                content.removeView(adView);
                listener.onAdDismissed();
            }
        });
        adView.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        content.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onAdDisplayed();
    }
}
