/*
 * Drives BrideTiaBridge through UnityTest the way Unity would, then checks the messages sent back
 * to Unity, the views added to the activity and the bridge's log. Each test starts from a fresh
 * bridge initialised with slot_main. Asynchronous steps, loads and shows alike, take effect only
 * once idle() runs the main looper. The tests cover an interstitial from load to close by click,
 * by exit button and by back key, a rewarded video's full callback sequence, and failures for
 * blank placement ids and for ads never loaded.
 */
package com.brideTia.brideTiaBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draderel.interstitialplugin.R;
import com.draderel.kiloointerstitialplugin.DraderelInterstitialPlugin;
import com.draderel.unityutilities.UnityTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class BrideTiaBridgeTest extends UnityTest
{
    private BrideTiaBridge bridge;

    @Before
    public void initBridge()
    {
        // The AdChoices icon download runs at once, its result still reaches the UI thread by idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        bridge = create(BrideTiaBridge.class);
        call(bridge, "init", "slot_main");
    }

    /**
     * Loads, then shows at a width of 600 pixels, idling after each call so the load callback has
     * run before the show asks for the ad.
     */
    private void loadAndShow(String placement)
    {
        call(bridge, "loadInterstitial", placement);
        idle();
        call(bridge, "showInterstitial", placement, 600);
        idle();
    }

    @Test
    public void interstitialLoadsShowsAndClosesOnClick()
    {
        call(bridge, "loadInterstitial", "slot_a");
        // Loading is asynchronous: right after the call the ad is not loaded yet, and only idle()
        // delivers CallbackOnAdLoaded.
        assertFalse(call(bridge, "isInterstitialLoaded", "slot_a"));
        idle();
        assertEquals(List.of("slot_a"), sent("CallbackOnAdLoaded"));
        assertTrue(call(bridge, "isInterstitialLoaded", "slot_a"));

        call(bridge, "showInterstitial", "slot_a", 260);
        idle();
        assertEquals(List.of("slot_a"), sent("CallbackOnAdShowed"));
        // Showing uses up the ad: once shown it no longer reports loaded, so each show needs a
        // fresh load.
        assertFalse(call(bridge, "isInterstitialLoaded", "slot_a"));
        ViewGroup adLayer = activity.findViewById(R.id.adLayer);
        assertEquals(260, adLayer.getLayoutParams().width);
        View mainLayer = activity.findViewById(R.id.mainLayer);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // The main layer's left margin centres the ad; for example, on a 1080-pixel-wide screen a
        // 260-wide ad gives (1080-260)/2 = 410.
        assertEquals((width - 260) / 2, ((RelativeLayout.LayoutParams) mainLayer.getLayoutParams()).leftMargin);
        TextView title = adLayer.findViewById(com.draderel.brideTia.R.id.native_ad_title);
        assertEquals("Ad for slot_a", title.getText().toString());
        ImageView adChoice = adLayer.findViewById(com.draderel.brideTia.R.id.ad_choices_container);
        // The AdChoices image, downloaded at once through the overridden executor, has reached the
        // view after idle().
        assertNotNull(adChoice.getDrawable());

        Button action = adLayer.findViewById(com.draderel.brideTia.R.id.native_ad_call_to_action);
        assertEquals("Open slot_a", action.getText().toString());
        // The call-to-action button has to be visible and at least one text line tall, so that it
        // can actually be tapped.
        assertTrue(action.isShown() && action.getHeight() >= action.getLineHeight());

        // One click both reports the click and closes the ad, which removes adLayer from the
        // activity.
        action.performClick();
        assertEquals(List.of("slot_a"), sent("CallbackOnAdClicked"));
        assertEquals(List.of("slot_a"), sent("CallbackOnAdClosed"));
        assertNull(activity.findViewById(R.id.adLayer));
    }

    @Test
    public void interstitialClosesByExitButtonAndByBackKeyRelease()
    {
        loadAndShow("slot_b");
        activity.findViewById(R.id.exitButton).performClick();
        assertEquals(List.of("slot_b"), sent("CallbackOnAdClosed"));
        assertNull(activity.findViewById(R.id.adLayer));

        // The same placement can be loaded and shown again after it closes; sent() accumulates, so
        // the counts grow to two.
        loadAndShow("slot_b");
        assertEquals(List.of("slot_b", "slot_b"), sent("CallbackOnAdShowed"));
        // Pressing back alone does not close the ad; only releasing the key does.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNotNull(activity.findViewById(R.id.adLayer));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(List.of("slot_b", "slot_b"), sent("CallbackOnAdClosed"));
        assertNull(activity.findViewById(R.id.adLayer));

        // With no ad shown, the back key is left to the game.
        assertFalse(activity.getCurrentFocus().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals(List.of("slot_b", "slot_b"), sent("CallbackOnAdClosed"));
    }

    @Test
    public void rewardedVideoPlaysThroughOnceAndLogsOnlyWhileDebugIsOn()
    {
        // Debug logging is on only for the load, so the load writes under BrideTiaAdsBridge and
        // the show after disableDebugLogs writes nothing.
        call(bridge, "enableDebugLogs");
        call(bridge, "loadVideoAd", "slot_v");
        idle();
        assertEquals(List.of("slot_v"), sent("CallbackOnAdLoaded"));
        assertTrue(call(bridge, "isVideoAdLoaded", "slot_v"));
        assertTrue(bridgeLogs().contains("loadVideoAd slot_v"));

        call(bridge, "disableDebugLogs");
        call(bridge, "showVideoAd", "slot_v");
        idle();
        // The whole message list, in order: loaded, shown, watched and closed, each sent to the
        // BrideTiaAndroidReceiver object with the placement id.
        assertEquals(List.of("BrideTiaAndroidReceiver CallbackOnAdLoaded slot_v",
                "BrideTiaAndroidReceiver CallbackOnAdShowed slot_v",
                "BrideTiaAndroidReceiver CallbackOnAdWatched slot_v",
                "BrideTiaAndroidReceiver CallbackOnAdClosed slot_v"), sent());
        assertFalse(call(bridge, "isVideoAdLoaded", "slot_v"));
        assertFalse(bridgeLogs().contains("showVideoAd slot_v"));
    }

    @Test
    public void failedLoadsAndShowsReportFailureAndShowNothing()
    {
        // An empty and a blank placement id both fail to load, and each reports its own id back.
        call(bridge, "loadInterstitial", "");
        call(bridge, "loadVideoAd", " ");
        idle();
        assertEquals(List.of("", " "), sent("CallbackOnAdLoadFailed"));
        assertFalse(call(bridge, "isInterstitialLoaded", ""));
        assertFalse(call(bridge, "isVideoAdLoaded", " "));

        call(bridge, "showVideoAd", "slot_never_loaded");
        call(bridge, "showInterstitial", "slot_not_loaded", 600);
        // A direct call to DraderelInterstitialPlugin for a placement that was never loaded must
        // neither add a layer nor send CallbackOnAdShowed.
        new DraderelInterstitialPlugin().ShowInterstitialAd(new View(activity), "before_init");
        idle();
        // Only the video show reports CallbackOnAdShowFailed; the failed interstitial shows send
        // nothing, as the single entry proves.
        assertEquals(List.of("slot_never_loaded"), sent("CallbackOnAdShowFailed"));
        assertTrue(sent("CallbackOnAdShowed").isEmpty());
        assertNull(activity.findViewById(R.id.adLayer));
    }

    /**
     * Collects the messages logged under the bridge's tag, so tests can check what debug logging
     * wrote.
     */
    private static List<String> bridgeLogs()
    {
        List<String> logs = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BrideTiaAdsBridge"))
        {
            logs.add(item.msg);
        }
        return logs;
    }
}
