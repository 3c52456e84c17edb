/*
 * Plain stand-in for the Valretix mediation SDK (an ad service not in the project): the request
 * that the host hands to a feed adapter's preload.
 */
package com.valretix.core.bean;

public class AdRequest {

    private final String mOurBlockId;
    private final Object mAdRequestParams;

    /**
     * @param adRequestParams for a feed adapter, a FeedAdParams
     */
    public AdRequest(String ourBlockId, Object adRequestParams) {
        mOurBlockId = ourBlockId;
        mAdRequestParams = adRequestParams;
    }

    public String getOurBlockId() {
        return mOurBlockId;
    }

    public Object getAdRequestParams() {
        return mAdRequestParams;
    }
}
