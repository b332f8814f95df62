/*
 * Checks FlurryAdsBridge: initialize only succeeds once an analytics session has started, and the
 * fetch, render, display and close callbacks follow in order. createBridge first resets the static
 * state of the analytics bridge and the agent, because both keep it between tests in one process.
 * startAnalyticsAndInitialize starts a session and idles before initialize, so the session already
 * exists when the ads bridge checks for it. The agent's log lines are read back to see what
 * fetches carried.
 */
package com.draderel.flurryads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draderel.flurryanalytics.FlurryAnalyticsBridge;
import com.draderel.flurryanalytics.FlurryAnalyticsBridgeTest;
import com.draderel.unityutilities.UnityTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class FlurryAdsBridgeTest extends UnityTest
{
    private static final String RECEIVER = "FlurryAdsBridgeReceiver ";

    private FlurryAdsBridge bridge;

    @Before
    public void createBridge() throws ReflectiveOperationException
    {
        FlurryAnalyticsBridgeTest.freshProcess();
        bridge = create(FlurryAdsBridge.class);
    }

    private void startAnalyticsAndInitialize()
    {
        FlurryAnalyticsBridge.startSession("key");
        idle();
        bridge.initialize();
    }

    @Test
    public void beforeAnalyticsInitFailsAndAdsDoNothing()
    {
        // No session was started, so initialize reports false. Fetch and display send nothing and
        // never reach the agent.
        bridge.initialize();
        bridge.fetchAd("space");
        idle();
        assertFalse(bridge.isReady("space"));
        bridge.displayAd("space");
        idle();

        assertEquals(List.of(RECEIVER + "callback_onInitFinished false"), sent());
        assertTrue(FlurryAnalyticsBridgeTest.agent().isEmpty());
    }

    @Test
    public void fetchedAdIsReadyUntilDisplayedThenCloses()
    {
        startAnalyticsAndInitialize();
        bridge.fetchAd("space");
        idle();
        assertTrue(bridge.isReady("space"));
        bridge.displayAd("space");
        idle();
        // Displaying uses up the fetched ad. Cancelling the shown dialog is what sends the close.
        assertFalse(bridge.isReady("space"));
        ShadowDialog.getLatestDialog().cancel();
        idle();

        assertEquals(List.of(RECEIVER + "callback_onInitFinished true", RECEIVER + "callback_onFetched space",
            RECEIVER + "callback_onRendered space", RECEIVER + "callback_onDisplay space",
            RECEIVER + "callback_onClose space"), sent());
    }

    @Test
    public void displayWithNoReadyAdSendsError()
    {
        startAnalyticsAndInitialize();
        // Three displays each target an ad that is not ready: one was never fetched, and one
        // repeats an ad already displayed. Each such display sends one error; the first display of
        // the fetched ad succeeds.
        bridge.displayAd("never-fetched");
        bridge.fetchAd("space");
        idle();
        bridge.displayAd("space");
        bridge.displayAd("space");
        idle();

        assertEquals(List.of("No ad ready", "No ad ready"), sent("callback_onError"));
    }

    @Test
    public void targetingReachesTheNextFetch()
    {
        startAnalyticsAndInitialize();
        bridge.fetchAd("space");
        // Targeting set between two fetches only reaches the second fetch; the first was logged
        // with the defaults.
        bridge.setLocation(1.5f, -2.25f);
        bridge.setEnableTestAds(true);
        bridge.fetchAd("space");
        idle();

        List<String> fetches = new ArrayList<String>();
        // Keeps only the fetch lines and drops the agent's init and session lines.
        for (String line : FlurryAnalyticsBridgeTest.agent())
        {
            if (line.startsWith("ad fetch"))
            {
                fetches.add(line);
            }
        }
        assertEquals(List.of("ad fetch for space: live ads, no location", "ad fetch for space: test ads, location 1.5,-2.25"),
            fetches);
    }
}
