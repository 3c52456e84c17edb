/*
 * Plain stand-in for the KuaiShou ad SDK (an ad service not in the project): an ad request for one position.
 */
package com.kwad.sdk.protocol.model;

public class AdScene {

    public long posId;
    public int adNum = 1;

    public AdScene(long posId) {
        this.posId = posId;
    }
}
