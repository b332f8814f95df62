/*
 * Checks InmobiBridgeAndroid's caching and showing of ads by placement id, passed as strings the
 * way Unity calls them. Every test starts from a bridge initialized with an account id and idled,
 * so the first message sent is always the init success.
 */
package com.draderel.inmobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draderel.unityutilities.UnityTest;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

public class InmobiBridgeAndroidTest extends UnityTest
{
    private InmobiBridgeAndroid bridge;

    @Before
    public void initBridge()
    {
        bridge = create(InmobiBridgeAndroid.class);
        call(bridge, "init", "account-1");
        idle();
    }

    @Test
    public void cachedAdIsReadyUntilShown()
    {
        call(bridge, "cacheAd", "123");
        idle();
        // The ad counts as cached only once the cache call has been idled.
        assertTrue(call(bridge, "hasCachedAd", "123"));

        call(bridge, "showAd", "123");
        idle();
        assertEquals(List.of("InmobiBridgeReceiver callback_didInitSuccessfully ", "InmobiBridgeReceiver callback_didCacheAd 123",
                "InmobiBridgeReceiver callback_willShowAd 123", "InmobiBridgeReceiver callback_didDismissAd 123"), sent());
        // Showing uses up the cached ad.
        assertFalse(call(bridge, "hasCachedAd", "123"));
    }

    @Test
    public void badOrUnknownPlacementsAreNeverCached()
    {
        // "abc" is not a number and sends nothing. "0" is refused with a load failure. Showing
        // "456", which was never cached, sends nothing.
        call(bridge, "cacheAd", "abc");
        call(bridge, "cacheAd", "0");
        call(bridge, "showAd", "456");
        idle();
        assertFalse(call(bridge, "hasCachedAd", "abc"));
        assertFalse(call(bridge, "hasCachedAd", "0"));
        assertEquals(List.of("InmobiBridgeReceiver callback_didInitSuccessfully ", "InmobiBridgeReceiver callback_didFailToLoadAd 0"), sent());
    }

    @Test
    public void failedDisplayDropsTheAdSoTheNextCacheLoadsAFreshOne()
    {
        call(bridge, "cacheAd", "123");
        idle();
        // A finished activity makes the display fail, and the ad is then dropped rather than kept.
        activity.finish();
        call(bridge, "showAd", "123");
        idle();
        assertEquals(List.of("123"), sent("callback_onAdDisplayFailed"));
        assertFalse(call(bridge, "hasCachedAd", "123"));

        call(bridge, "cacheAd", "123");
        idle();
        // The second cacheAd reports a new load instead of finding the old ad.
        assertEquals(List.of("123", "123"), sent("callback_didCacheAd"));
        assertTrue(call(bridge, "hasCachedAd", "123"));
    }
}
