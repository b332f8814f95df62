/*
 * Checks AdColonyBridgeAndroid's load and play cycle for a zone configured at setup, and that a
 * zone left out of the configuration is never filled. configureBridge configures only zoneA and
 * idles, so each test's messages begin with the init finish.
 */
package com.draderel.unityplugin.adcolony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draderel.unityutilities.UnityTest;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

public class AdColonyBridgeAndroidTest extends UnityTest
{
    private AdColonyBridgeAndroid bridge;

    @Before
    public void configureBridge()
    {
        bridge = create(AdColonyBridgeAndroid.class);
        call(bridge, "configure", "app", new String[] { "zoneA" });
        idle();
    }

    @Test
    public void loadedAdPlaysOnceWithItsRewardThenIsExpired()
    {
        call(bridge, "LoadAd", "zoneA");
        idle();
        // A freshly loaded ad is not expired.
        assertFalse(call(bridge, "isVideoAdExpired", "zoneA"));

        call(bridge, "PlayAd", "zoneA");
        idle();
        // Playing expires the ad, so the second PlayAd sends nothing: only one open, reward and
        // close appear.
        assertTrue(call(bridge, "isVideoAdExpired", "zoneA"));
        call(bridge, "PlayAd", "zoneA");
        idle();
        assertEquals(List.of("AdColonyBridgeReceiver _callback_onInitFinished ", "AdColonyBridgeReceiver _callback_onRequestFilled ",
                "AdColonyBridgeReceiver _callback_onOpened ", "AdColonyBridgeReceiver _callback_onReward true",
                "AdColonyBridgeReceiver _callback_onClosed "), sent());

        call(bridge, "LoadAd", "zoneA");
        // A new load clears the expired state at once, before any idle.
        assertFalse(call(bridge, "isVideoAdExpired", "zoneA"));
    }

    @Test
    public void unknownZoneIsNotFilledAndPlaysNothing()
    {
        // zoneB was not configured: loading reports not filled, and both plays send nothing.
        call(bridge, "LoadAd", "zoneB");
        call(bridge, "PlayAd", "zoneB");
        idle();
        call(bridge, "PlayAd", "zoneB");
        idle();
        assertEquals(List.of("AdColonyBridgeReceiver _callback_onInitFinished ", "AdColonyBridgeReceiver _callback_onRequestNotFilled "), sent());
        // Never filled, so never expired either.
        assertFalse(call(bridge, "isVideoAdExpired", "zoneB"));
    }
}
