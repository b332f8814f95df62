/*
 * Stand-in for Unity's activity (com.unity3d.player.UnityPlayerActivity), which the Unity engine
 * provides. Its onCreate does what Unity's does for the plug-ins: creates the player view (which sets
 * UnityPlayer.currentActivity), makes it the content view and gives it the focus.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/**
 * Forwards no pause, resume or destroy to the player, unlike Unity's activity.
 */
public class UnityPlayerActivity extends Activity
{
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.setFocusable(true);
        mUnityPlayer.setFocusableInTouchMode(true);
        mUnityPlayer.requestFocus();
    }
}
