/*
 * Tests the activity that hosts the plug-ins: registered plug-ins receive activity results and
 * lifecycle events, being active is tracked between resume and pause, and unitySendMessage reaches
 * Unity. RecordingPlugin writes down each callback in order, so a test can compare the whole
 * sequence with the lifecycle it drove.
 */
package com.draderel.unityutilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class UnityPluginActivityTest extends UnityTest
{
    /**
     * Each callback appends one entry to events, so the list shows both which events arrived and
     * in what order.
     */
    static class RecordingPlugin extends BaseUnityPlugin
    {
        final List<String> events = new ArrayList<String>();

        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
        {
            events.add("result " + requestCode + " " + resultCode);
        }

        @Override
        public void onPause()
        {
            events.add("pause");
        }

        @Override
        public void onResume()
        {
            events.add("resume");
        }

        @Override
        public void onDestroy()
        {
            events.add("destroy");
        }
    }

    @Test
    public void registeredPluginsGetEachEventOnceAndRemovedOnesNone()
    {
        assertSame(activity, UnityPluginActivity.getCurrent());
        RecordingPlugin plugin = new RecordingPlugin();
        RecordingPlugin removed = new RecordingPlugin();
        activity.addPlugin(plugin);
        // Adding the same plug-in twice must still deliver each event only once.
        activity.addPlugin(plugin);
        activity.addPlugin(removed);
        activity.removePlugin(removed);

        activity.startActivityForResult(new Intent("pick"), 42);
        shadowOf(activity).receiveResult(new Intent("pick"), Activity.RESULT_OK, null);
        // Stop has no callback of its own, so the expected list goes straight from the second
        // pause to destroy.
        controller.pause().resume().pause().stop().destroy();

        // -1 is the value of Activity.RESULT_OK.
        assertEquals(List.of("result 42 -1", "pause", "resume", "pause", "destroy"), plugin.events);
        assertTrue(removed.events.isEmpty());
    }

    @Test
    public void applicationIsActiveBetweenResumeAndPause()
    {
        // With no activity given, the check uses the current activity, which setup() has resumed.
        assertTrue(Utility.isApplicationActive());
        controller.pause();
        assertFalse(Utility.isApplicationActive());
        assertFalse(Utility.isApplicationActive(activity));
        controller.resume();
        assertTrue(Utility.isApplicationActive(activity));
    }

    @Test
    public void unitySendMessageReachesUnity()
    {
        UnityPluginActivity.unitySendMessage("Receiver", "OnDone", "a b");
        // sent() shows the tab separators as spaces, while sent(method) keeps only the message.
        assertEquals(List.of("Receiver OnDone a b"), sent());
        assertEquals(List.of("a b"), sent("OnDone"));
    }
}
