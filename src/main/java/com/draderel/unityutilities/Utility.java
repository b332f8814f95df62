/*
 * Reports whether the game's activity is in the foreground, from a package-private flag that
 * UnityPluginActivity sets.
 */
package com.draderel.unityutilities;

import android.content.Context;

public class Utility
{
    // Set by UnityPluginActivity between its onResume and onPause.
    static boolean applicationActive = false;

    // True while the game's activity is in the foreground.
    public static boolean isApplicationActive()
    {
        return applicationActive;
    }

    public static boolean isApplicationActive(Context context)
    {
        return isApplicationActive();
    }
}
