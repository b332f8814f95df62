/*
 * Stand-in for the mediation SDK (com.ironsource.mediationsdk.IronSource). Only the members the bridge
 * uses. It keeps what it is told (user id, segment, network tracking, pause state, logged under the
 * tag "IronSource") and answers on the main thread as a real network would: init readies a rewarded
 * video when that unit is given; a shown video plays through (opened, started, ended, rewarded for its
 * placement, closed), then is unavailable until the next one is ready. An interstitial loads only when
 * init was given that unit, is ready until shown and shows once. No placement has a cap set.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.Arrays;
import java.util.List;

public class IronSource
{
    public enum AD_UNIT
    {
        INTERSTITIAL, REWARDED_VIDEO
    }

    private static final String TAG = "IronSource";

    private static String userId;
    private static String segment;
    private static boolean trackNetworkState;
    private static boolean paused;
    private static List<AD_UNIT> adUnits = Arrays.asList();
    private static RewardedVideoListener rewardedVideoListener;
    private static InterstitialListener interstitialListener;
    private static boolean rewardedVideoAvailable;
    private static boolean interstitialReady;

    private static void post(Runnable task)
    {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public static void setUserId(String userId)
    {
        IronSource.userId = userId;
        Log.i(TAG, "user " + userId);
    }

    public static void setMediationSegment(String segment)
    {
        IronSource.segment = segment;
        Log.i(TAG, "segment " + segment);
    }

    public static void shouldTrackNetworkState(Context context, boolean track)
    {
        trackNetworkState = track;
        Log.i(TAG, "track network state " + trackNetworkState);
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener)
    {
        rewardedVideoListener = listener;
    }

    public static void setInterstitialListener(InterstitialListener listener)
    {
        interstitialListener = listener;
    }

    public static void init(Activity activity, String appKey, AD_UNIT... units)
    {
        adUnits = Arrays.asList(units);
        rewardedVideoAvailable = false;
        interstitialReady = false;
        Log.i(TAG, "init " + appKey + " for " + adUnits + ", user " + userId + ", segment " + segment);
        if (adUnits.contains(AD_UNIT.REWARDED_VIDEO))
        {
            readyNextRewardedVideo();
        }
    }

    private static void readyNextRewardedVideo()
    {
        post(() ->
        {
            rewardedVideoAvailable = true;
            rewardedVideoListener.onRewardedVideoAvailabilityChanged(true);
        });
    }

    public static void onPause(Activity activity)
    {
        paused = true;
        Log.i(TAG, "onPause " + activity.getClass().getSimpleName());
    }

    public static void onResume(Activity activity)
    {
        paused = false;
        Log.i(TAG, "onResume " + activity.getClass().getSimpleName());
    }

    public static boolean isRewardedVideoAvailable()
    {
        return rewardedVideoAvailable;
    }

    public static boolean isRewardedVideoPlacementCapped(String placementName)
    {
        // Always false here, while the real call answers true once the placement has reached its
        // cap.
        return false;
    }

    public static void showRewardedVideo()
    {
        // This uses the literal name "default" here, where the real SDK shows the placement set as
        // default in the app's configuration.
        showRewardedVideo("default");
    }

    public static void showRewardedVideo(String placementName)
    {
        final RewardedVideoListener listener = rewardedVideoListener;
        if (!rewardedVideoAvailable)
        {
            post(() -> listener.onRewardedVideoAdShowFailed(new IronSourceError(1, "no rewarded video ready for " + placementName)));
            return;
        }
        rewardedVideoAvailable = false;
        final Placement placement = new Placement(placementName);
        post(() ->
        {
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoAdStarted();
            // The whole video runs in one main-thread turn here; the real SDK spreads these calls
            // over the time the user watches and then closes it.
            listener.onRewardedVideoAdEnded();
            listener.onRewardedVideoAdRewarded(placement);
            listener.onRewardedVideoAdClosed();
            listener.onRewardedVideoAvailabilityChanged(false);
            readyNextRewardedVideo();
        });
    }

    public static void loadInterstitial()
    {
        final boolean loads = adUnits.contains(AD_UNIT.INTERSTITIAL);
        post(() ->
        {
            if (!loads)
            {
                interstitialListener.onInterstitialAdLoadFailed(new IronSourceError(2, "interstitial was not given to init"));
                return;
            }
            interstitialReady = true;
            interstitialListener.onInterstitialAdReady();
        });
    }

    public static boolean isInterstitialReady()
    {
        return interstitialReady;
    }

    public static boolean isInterstitialPlacementCapped(String placementName)
    {
        // Always false here, while the real call answers true once the placement has reached its
        // cap.
        return false;
    }

    public static void showInterstitial()
    {
        showInterstitial("default");
    }

    public static void showInterstitial(String placementName)
    {
        final InterstitialListener listener = interstitialListener;
        if (!interstitialReady)
        {
            post(() -> listener.onInterstitialAdShowFailed(new IronSourceError(3, "no interstitial ready for " + placementName)));
            return;
        }
        interstitialReady = false;
        Log.i(TAG, "interstitial shown for " + placementName + (paused ? " while paused" : ""));
        post(() ->
        {
            listener.onInterstitialAdOpened();
            listener.onInterstitialAdShowSucceeded();
            listener.onInterstitialAdClosed();
        });
    }
}
