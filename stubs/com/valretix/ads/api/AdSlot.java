/*
 * Plain stand-in for the Valretix mediation SDK (an ad service not in the project): a banner
 * request.
 */
package com.valretix.ads.api;

public class AdSlot {

    private final String mBlockId;
    private final boolean mShowCloseButton;

    private AdSlot(Builder builder) {
        mBlockId = builder.mBlockId;
        mShowCloseButton = builder.mShowCloseButton;
    }

    public String getBlockId() {
        return mBlockId;
    }

    public boolean isShowCloseButton() {
        return mShowCloseButton;
    }

    public static class Builder {
        private String mBlockId;
        private boolean mShowCloseButton;

        public Builder setBlockId(String blockId) {
            mBlockId = blockId;
            return this;
        }

        /**
         * Accepted and not kept: the project's banner adapter asks its platform for its own size.
         */
        public Builder setExpressViewAcceptedSize(float widthDp, float heightDp) {
            return this;
        }

        public Builder setShowCloseButton(boolean showCloseButton) {
            mShowCloseButton = showCloseButton;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
