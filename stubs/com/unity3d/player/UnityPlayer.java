/*
 * Stand-in for Unity's player (com.unity3d.player.UnityPlayer), which the Unity engine provides at run
 * time. Only the members the plug-ins use: the current activity and UnitySendMessage, which here
 * delivers nothing to C# but logs every message (tag "Unity", fields split by tabs) so that a run
 * and a test can see it.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout
{
    public static final String LOG_TAG = "Unity";

    public static Activity currentActivity;

    /**
     * Only records the activity; Unity's constructor also loads and starts the engine.
     */
    public UnityPlayer(Context context)
    {
        super(context);
        if (context instanceof Activity)
        {
            currentActivity = (Activity) context;
        }
    }

    public static void UnitySendMessage(String gameObject, String method, String message)
    {
        Log.i(LOG_TAG, gameObject + "\t" + method + "\t" + message);
    }
}
