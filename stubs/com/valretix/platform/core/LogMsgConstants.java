/*
 * Plain stand-in for the Valretix mediation SDK (an ad service not in the project): its log
 * messages.
 */
package com.valretix.platform.core;

public final class LogMsgConstants {

    private LogMsgConstants() {
    }

    public static String getParameterEmptyLogger(String paramName) {
        return "The param " + paramName + " is empty.";
    }
}
