/*
 * Plain stand-in for the Valretix mediation SDK (an ad service not in the project): the base of a
 * banner adapter. The adapter reports its state through refreshLifeCycle (10 loading, 11 loaded,
 * 12 load failed, 13 shown, 14 show failed, 16 closed) and its clicks through reportClick; both go
 * to the host's LifeCycleListener.
 */
package com.valretix.platform.banner;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.valretix.adutil.network.ReportHelper;

public abstract class BaseBannerPlatform {

    public interface LifeCycleListener {

        void onLifeCycleChanged(int status, String message);

        void onClick();
    }

    /**
     * Settings that the real SDK would download; the stand-in has its defaults only.
     */
    public static class ExtraParams {

        private static final int DEFAULT_INTERVAL = 30;

        /**
         * @return the banner's rotation interval in seconds
         */
        public int getInterval() {
            return DEFAULT_INTERVAL;
        }
    }

    private final ExtraParams mExtraParams = new ExtraParams();
    private String mThirdAppKey;
    private String mThirdBlockId;
    private String mOurBlockId;
    private boolean mShowCloseButton;
    private LifeCycleListener mListener;
    private volatile int mStatus;

    /**
     * Set by the host before load.
     */
    public void setup(String thirdAppKey, String thirdBlockId, String ourBlockId,
                      boolean showCloseButton, LifeCycleListener listener) {
        mThirdAppKey = thirdAppKey;
        mThirdBlockId = thirdBlockId;
        mOurBlockId = ourBlockId;
        mShowCloseButton = showCloseButton;
        mListener = listener;
    }

    public abstract boolean isSDKIncluded();

    public abstract void load(@NonNull Activity activity);

    public abstract void show(@NonNull ViewGroup container, @NonNull Activity activity);

    public abstract String getDspName();

    public abstract String getDspVersion();

    protected abstract int getRealInterval();

    protected String getThirdAppKey() {
        return mThirdAppKey;
    }

    protected String getThirdBlockId() {
        return mThirdBlockId;
    }

    protected boolean isShowCloseButton() {
        return mShowCloseButton;
    }

    protected ExtraParams getExtraParams() {
        return mExtraParams;
    }

    protected int getStatus() {
        return mStatus;
    }

    protected void refreshLifeCycle(int status) {
        refreshLifeCycle(status, null);
    }

    /**
     * The status is kept before the host hears of it, so the host may call show from its callback.
     */
    protected void refreshLifeCycle(int status, String message) {
        mStatus = status;
        if (mListener != null) {
            mListener.onLifeCycleChanged(status, message);
        }
    }

    protected void reportClick() {
        if (mListener != null) {
            mListener.onClick();
        }
    }

    protected void reportEvent(String eventType) {
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType(eventType)
                .setDspId(getDspName())
                .setDspVersion(getDspVersion())
                .setBlockId(mOurBlockId);
        ReportHelper.getInstance().reportBanner(builder);
    }
}
