/*
 * Plain stand-in for the Valretix mediation SDK (an ad service not in the project): its event
 * reporter. There is no report server: each event is logged with its fields.
 */
package com.valretix.adutil.network;

import com.valretix.common.utils.LogUtil;

public class ReportHelper {

    private static final String TAG = "ValretixAds_Report";
    private static final ReportHelper INSTANCE = new ReportHelper();

    private ReportHelper() {
    }

    public static ReportHelper getInstance() {
        return INSTANCE;
    }

    public void reportSplash(Builder builder) {
        report("splash", builder);
    }

    public void reportVideo(Builder builder) {
        report("video", builder);
    }

    public void reportBanner(Builder builder) {
        report("banner", builder);
    }

    public void reportFeedAd(Builder builder) {
        report("feed", builder);
    }

    private void report(String adType, Builder builder) {
        LogUtil.i(TAG, adType + " event=" + builder.mEventType + " dspId=" + builder.mDspId
                + " dspVersion=" + builder.mDspVersion + " blockId=" + builder.mBlockId);
    }

    public static class Builder {
        private String mEventType;
        private String mDspId;
        private String mDspVersion;
        private String mBlockId;

        public Builder setEventType(String eventType) {
            mEventType = eventType;
            return this;
        }

        public Builder setDspId(String dspId) {
            mDspId = dspId;
            return this;
        }

        public Builder setDspVersion(String dspVersion) {
            mDspVersion = dspVersion;
            return this;
        }

        public Builder setBlockId(String blockId) {
            mBlockId = blockId;
            return this;
        }
    }
}
