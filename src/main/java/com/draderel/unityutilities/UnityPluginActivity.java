/*
 * Extends Unity's player activity so that its results and life-cycle events reach every registered
 * BaseUnityPlugin, and keeps itself in a static field so plug-ins can find it. Plug-ins are called
 * in the order they were added, after the superclass has handled the event, except in onDestroy,
 * where they run first. onPause and onResume also set Utility's active flag before any plug-in
 * hears of the event.
 */
package com.draderel.unityutilities;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's activity. Plug-ins register with addPlugin to receive its results and life-cycle events.
 */
public class UnityPluginActivity extends UnityPlayerActivity
{
    /**
     * Set in onCreate and never cleared, so getCurrent returns null before the first onCreate and
     * afterwards returns the most recently created activity.
     */
    private static UnityPluginActivity current;

    /**
     * Kept in order of registration, which is the order in which plug-ins receive each event.
     */
    private final List<BaseUnityPlugin> plugins = new ArrayList<BaseUnityPlugin>();

    public static UnityPluginActivity getCurrent()
    {
        return current;
    }

    public static void unitySendMessage(String gameObject, String method, String message)
    {
        UnityPlayer.UnitySendMessage(gameObject, method, message);
    }

    // A plug-in is registered once, however often it is added.
    public void addPlugin(BaseUnityPlugin plugin)
    {
        if (!plugins.contains(plugin))
        {
            plugins.add(plugin);
        }
    }

    /**
     * Removing a plug-in that was never registered does nothing.
     */
    public void removePlugin(BaseUnityPlugin plugin)
    {
        plugins.remove(plugin);
    }

    // A copy, so that a plug-in may remove itself while it handles an event.
    private List<BaseUnityPlugin> registeredPlugins()
    {
        return new ArrayList<BaseUnityPlugin>(plugins);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Assigned before super.onCreate, so plug-ins created while Unity starts up already find
        // this activity.
        current = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        for (BaseUnityPlugin plugin : registeredPlugins())
        {
            plugin.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        for (BaseUnityPlugin plugin : registeredPlugins())
        {
            plugin.onStart();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        for (BaseUnityPlugin plugin : registeredPlugins())
        {
            plugin.onStop();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        Utility.applicationActive = false;
        for (BaseUnityPlugin plugin : registeredPlugins())
        {
            plugin.onPause();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Utility.applicationActive = true;
        for (BaseUnityPlugin plugin : registeredPlugins())
        {
            plugin.onResume();
        }
    }

    @Override
    protected void onDestroy()
    {
        // Plug-ins are told before super.onDestroy, while the activity is still intact.
        for (BaseUnityPlugin plugin : registeredPlugins())
        {
            plugin.onDestroy();
        }
        super.onDestroy();
    }
}
