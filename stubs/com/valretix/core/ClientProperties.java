/*
 * Plain stand-in for the Valretix mediation SDK (an ad service not in the project): the process
 * state that the adapters read.
 */
package com.valretix.core;

import android.content.Context;

public final class ClientProperties {

    /**
     * The application context, kept by ValreTixAdSDK.init and check.
     */
    public static Context sApplicationContext;

    private ClientProperties() {
    }
}
