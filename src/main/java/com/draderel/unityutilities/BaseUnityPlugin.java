/*
 * Gives every activity event an empty default, so a subclass overrides only the events it needs
 * and the rest do nothing.
 */
package com.draderel.unityutilities;

import android.app.Activity;
import android.content.Intent;

/**
 * Base class of the plug-ins that need the activity's events. A plug-in registers with
 * UnityPluginActivity.getCurrent().addPlugin(this) and overrides the events it uses.
 */
public class BaseUnityPlugin
{
    /**
     * Receives the activity as well as the result, for plug-ins that need it to handle the result.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
    }

    public void onStart()
    {
    }

    public void onStop()
    {
    }

    public void onPause()
    {
    }

    public void onResume()
    {
    }

    public void onDestroy()
    {
    }
}
