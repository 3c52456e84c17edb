/*
 * Plain stand-in for the Unity engine's player view. Unity is the host program of this app and is
 * not part of the project: this view runs no game and delivers no message; it only logs what the
 * game would receive, so that a run can read it.
 */
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    private static final String TAG = "UnityPlayer";

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, "UnitySendMessage " + gameObject + "." + method + " " + message);
    }
}
