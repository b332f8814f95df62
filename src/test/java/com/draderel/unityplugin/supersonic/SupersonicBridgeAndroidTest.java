/*
 * Drives the rewarded-video and interstitial bridge the way Unity would: each test starts with a
 * bridge built and initialised through the reflective helpers of UnityTest. What the bridge
 * reports to Unity is read back from the log with callbacks(), which also clears the log, so each
 * check sees only the messages sent since the previous read. Availability and show results arrive
 * as tasks posted to the main looper, so idle() must run before they can be observed.
 */
package com.draderel.unityplugin.supersonic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draderel.unityutilities.UnityTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

public class SupersonicBridgeAndroidTest extends UnityTest
{
    private SupersonicBridgeAndroid bridge;

    @Before
    public void initBridge()
    {
        bridge = create(SupersonicBridgeAndroid.class);
        // Initialising already sends "onInitFinished true", which every test starts from.
        call(bridge, "init", "app-key", "user-1");
    }

    /** The callbacks sent so far, without the receiver's name, then forgets them. */
    private static List<String> callbacks()
    {
        List<String> names = new ArrayList<String>();
        for (String message : sent())
        {
            names.add(message.replace("SupersonicBridgeReceiver callback_", "").trim());
        }
        // ShadowLog.clear empties every tag, the SDK's "IronSource" log as well as Unity's.
        ShadowLog.clear();
        return names;
    }

    @Test
    public void initReportsAndForwardsPauseAndResume()
    {
        // This read clears the init log entries, so the "IronSource" list below holds only the
        // pause and resume that follow.
        assertEquals(List.of("onInitFinished true"), callbacks());
        controller.pause().resume();
        List<String> sdk = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IronSource"))
        {
            sdk.add(item.msg);
        }
        assertEquals(List.of("onPause UnityPluginActivity", "onResume UnityPluginActivity"), sdk);
    }

    @Test
    public void rewardedVideoPlaysThroughForItsPlacement()
    {
        // Availability is only known once the posted tasks have run, so it is false right after
        // init.
        assertFalse(call(bridge, "isRewardedVideoAvailable"));
        idle();
        assertEquals(List.of("onInitFinished true", "onRewardedVideoAvailabilityChanged true"), callbacks());
        assertTrue(call(bridge, "isRewardedVideoAvailable"));
        assertFalse(call(bridge, "isRewardedVideoPlacementCapped", "Level2"));

        call(bridge, "showRewardedVideo", "Level2");
        // Showing uses up the video: availability stays false until idle() runs the closing
        // sequence, which reports false and then true again.
        assertFalse(call(bridge, "isRewardedVideoAvailable"));
        idle();
        assertEquals(List.of("onRewardedVideoAdOpened", "onRewardedVideoAdStarted", "onRewardedVideoAdEnded",
                "onRewardedVideoAdRewarded Level2", "onRewardedVideoAdClosed", "onRewardedVideoAvailabilityChanged false",
                "onRewardedVideoAvailabilityChanged true"), callbacks());
        assertTrue(call(bridge, "isRewardedVideoAvailable"));
    }

    @Test
    public void interstitialIsReadyAfterLoadAndShowsOnce()
    {
        idle();
        // Discards the init and availability messages so that only interstitial callbacks are
        // collected below.
        callbacks();
        assertFalse(call(bridge, "isInterstitialReady"));
        call(bridge, "loadInterstitial");
        idle();
        assertTrue(call(bridge, "isInterstitialReady"));
        assertFalse(call(bridge, "isInterstitialPlacementCapped", "Menu"));

        call(bridge, "showInterstitial", "Menu");
        assertFalse(call(bridge, "isInterstitialReady"));
        // A second show with nothing loaded fails; its callback carries a reason after the name,
        // so only the prefix is checked.
        call(bridge, "showInterstitial", "Menu");
        idle();
        List<String> got = callbacks();
        assertEquals(List.of("onInterstitialAdReady", "onInterstitialAdOpened", "onInterstitialAdShowSucceeded", "onInterstitialAdClosed"),
                got.subList(0, 4));
        assertTrue(got.get(4).startsWith("onInterstitialAdShowFailed "));
    }
}
