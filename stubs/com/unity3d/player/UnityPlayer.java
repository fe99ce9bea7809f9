/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayer (the Unity engine is not rebuilt here). It is
 * an empty view in place of the game, remembers the activity that created it, and logs each message
 * sent to the game's objects under the tag "Unity".
 */
package com.unity3d.player;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
        setBackgroundColor(Color.DKGRAY);
    }

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", gameObject + "." + methodName + ": " + message);
    }
}
