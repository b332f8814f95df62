/*
 * Exercises FacebookAdsNativeBridge through the calls Unity makes: native ads loaded and shown in
 * an on-screen frame, rewarded videos, network errors, and ads asked to show before they are
 * loaded. Every test starts from initBridge. Loads only answer after idle. A shown native ad adds
 * views under R.id.adLayer in the activity, which the assertions inspect. Ads are kept per id; one
 * that is clicked, closed, played through or fails is dropped, so the same id can be loaded again
 * as a new ad.
 */
package com.draderel.facebookadsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;

import com.draderel.unityutilities.UnityTest;

import org.junit.Test;

import java.time.Duration;
import java.util.List;

public class FacebookAdsNativeBridgeTest extends UnityTest
{
    /**
     * Prefix of each full message in sent(); a space separates the receiver from the method name
     * and the method from its argument.
     */
    private static final String RECEIVER = "FacebookAdAndroidReceiver ";

    private FacebookAdsNativeBridge initBridge()
    {
        FacebookAdsNativeBridge bridge = create(FacebookAdsNativeBridge.class);
        call(bridge, "init");
        return bridge;
    }

    private List<String> lastSent(int count)
    {
        List<String> all = sent();
        // The last count messages in send order. It assumes at least count were sent; otherwise
        // subList throws.
        return all.subList(all.size() - count, all.size());
    }

    @Test
    public void initReportsTrue()
    {
        initBridge();
        assertEquals(List.of("true"), sent("_callback_onNativeAdInitialize"));
    }

    @Test
    public void nativeAdLoadsShowsInTheFrameIsClickedAndClosed()
    {
        FacebookAdsNativeBridge bridge = initBridge();
        call(bridge, "loadNativeAd", "n1");
        idle();
        assertEquals(List.of("n1"), sent("_callback_onNativeAdLoaded"));
        // The id is reported loaded only after idle has let the load finish.
        assertTrue(call(bridge, "isNativeAdLoaded", "n1"));

        call(bridge, "ShowNativeAd", "n1", 0xFF336699, 80);
        idle();
        assertEquals(List.of("n1"), sent("_callback_onNativeAdShown"));
        assertEquals(List.of("n1"), sent("_callback_onNativeLoggedImpression"));
        ViewGroup adLayer = activity.findViewById(R.id.adLayer);
        // The frame's width is the given percentage of the screen width, using integer division.
        // For example, a 1080-pixel screen at 80 gives 1080*80/100 = 864.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels * 80 / 100, adLayer.getLayoutParams().width);
        assertTrue(adLayer.getLayoutParams().height > 0);
        // The color argument becomes the background of the frame's first child.
        assertEquals(0xFF336699, ((ColorDrawable) adLayer.getChildAt(0).getBackground()).getColor());

        // A click on the ad's button reaches the ad: the frame closes and Unity hears of the click.
        activity.findViewById(R.id.native_ad_call_to_action).performClick();
        assertEquals(List.of("n1"), sent("_callback_onNativeAdClicked"));
        assertNull(activity.findViewById(R.id.adLayer));

        // Closed by the frame's exit button: Unity hears of it and the ad is dropped.
        call(bridge, "loadNativeAd", "n2");
        idle();
        call(bridge, "ShowNativeAd", "n2", 0xFF000000, 50);
        idle();
        activity.findViewById(R.id.exitButton).performClick();
        // The close for n1 came from the click above; the close for n2 came from the exit button.
        assertEquals(List.of("n1", "n2"), sent("_callback_onNativeAdClosed"));
        assertNull(activity.findViewById(R.id.adLayer));
        // Closing dropped n2, so it no longer counts as loaded.
        assertFalse(call(bridge, "isNativeAdLoaded", "n2"));
    }

    @Test
    public void frameShowsWithNoFocusedViewAndClosesFromTheGameThread() throws Exception
    {
        FacebookAdsNativeBridge bridge = initBridge();
        // Clears the focused view so that showing the frame cannot rely on one.
        shadowOf(activity).setCurrentFocus(null);
        call(bridge, "loadNativeAd", "n1");
        idle();
        call(bridge, "ShowNativeAd", "n1", 0xFF000000, 80);
        idle();
        assertEquals(List.of("n1"), sent("_callback_onNativeAdShown"));

        // Closes from a thread other than the UI thread. The close is only checked after join and
        // an idle, so the bridge may hand the work to the UI thread.
        Thread game = new Thread(bridge.interstitalShow::CloseInterstitalAd);
        game.start();
        game.join();
        idle();
        assertEquals(List.of("n1"), sent("_callback_onNativeAdClosed"));
        assertNull(activity.findViewById(R.id.adLayer));
    }

    @Test
    public void rewardedVideoLoadsPlaysThroughAndIsDisposed()
    {
        FacebookAdsNativeBridge bridge = initBridge();
        call(bridge, "LoadVideoAd", "v1");
        // Initialise is reported at once, before idle; the load itself is only reported after
        // idle.
        assertEquals(List.of("v1"), sent("_callback_onRewardedVideoInitialise"));
        idle();
        assertEquals(List.of("v1"), sent("_callback_onRewardedVideoDidLoad"));
        assertTrue(call(bridge, "IsVideoLoaded", "v1"));

        call(bridge, "ShowVideoAd", "v1");
        idle();
        // Playing through sends started, completed and closed, in that order, as the last three
        // full messages.
        assertEquals(List.of(RECEIVER + "_callback_onRewardedVideoStarted v1",
                RECEIVER + "_callback_onRewardedVideoCompleted v1",
                RECEIVER + "_callback_onRewardedVideoClosed v1"), lastSent(3));

        // Disposed: the id is free for a new video.
        call(bridge, "LoadVideoAd", "v1");
        assertEquals(List.of("v1", "v1"), sent("_callback_onRewardedVideoInitialise"));
    }

    @Test
    public void errorsReportRequestFailuresAsCacheErrorsOthersInFullAndDropTheAd()
    {
        FacebookAdsNativeBridge bridge = initBridge();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network so it can be put back after the offline part.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, both loads fail as request failures. These are reported under
        // the cache-error methods, with only the id as argument.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        call(bridge, "loadNativeAd", "n1");
        call(bridge, "LoadVideoAd", "v1");
        idle();
        assertEquals(List.of("n1"), sent("_callback_onNativeAdCacheError"));
        assertEquals(List.of("v1"), sent("_callback_onVideoCacheAdError"));

        // Both were dropped, so loading again makes new ads.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        call(bridge, "loadNativeAd", "n1");
        call(bridge, "LoadVideoAd", "v1");
        idle();
        assertEquals(List.of("n1"), sent("_callback_onNativeAdLoaded"));
        assertEquals(List.of("v1"), sent("_callback_onRewardedVideoDidLoad"));

        // Shown after they expired: the network's error reaches Unity in full.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
        // Two hours on the main looper's clock expire both ads. Showing them then fails with the
        // network's code and text; the native error is prefixed with its id and '|'.
        call(bridge, "ShowNativeAd", "n1", 0xFF000000, 80);
        call(bridge, "ShowVideoAd", "v1");
        idle();
        assertEquals(List.of("n1|3001 - Ad expired"), sent("_callback_onNativeAdError"));
        assertEquals(List.of("3001 - Ad expired"), sent("_callback_onVideoAdError"));
        // Both expired ads were dropped: n1 is no longer loaded, and loading v1 again initialises
        // a third video.
        assertFalse(call(bridge, "isNativeAdLoaded", "n1"));
        call(bridge, "LoadVideoAd", "v1");
        assertEquals(List.of("v1", "v1", "v1"), sent("_callback_onRewardedVideoInitialise"));
    }

    @Test
    public void adsThatAreNotLoadedAreNotShown()
    {
        FacebookAdsNativeBridge bridge = initBridge();
        call(bridge, "loadNativeAd", "n1");
        call(bridge, "LoadVideoAd", "v1");
        // Shown before idle, so neither load has finished and nothing is shown. An unknown id
        // shows nothing either.
        call(bridge, "ShowNativeAd", "n1", 0xFF000000, 80);
        call(bridge, "ShowVideoAd", "v1");
        call(bridge, "ShowVideoAd", "unknown");
        idle();
        assertFalse(call(bridge, "isNativeAdLoaded", "unknown"));
        assertFalse(call(bridge, "IsVideoLoaded", "unknown"));
        assertNull(activity.findViewById(R.id.adLayer));
        assertEquals(List.of(), sent("_callback_onNativeAdShown"));
        assertEquals(List.of(), sent("_callback_onRewardedVideoStarted"));
    }
}
