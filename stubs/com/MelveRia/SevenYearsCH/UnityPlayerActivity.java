/*
 * Stand-in for the UnityPlayerActivity that Unity's export generates in the app's package: it shows
 * a UnityPlayer as its content.
 */
package com.MelveRia.SevenYearsCH;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * Passes no lifecycle events to the player, unlike Unity's generated activity.
 */
public class UnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
    }
}
