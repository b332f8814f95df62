/*
 * Stand-in for the video ad SDK's entry point (com.adcolony.sdk.AdColony). Only the members the bridge
 * uses: configure keeps the app id and its zones and logs the app options; a request for a configured zone is filled with an
 * ad for that zone, any other is not filled (its zone is invalid), answered on the main thread as a
 * real network would.
 */
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

public class AdColony
{
    private static String appId;
    private static List<String> zoneIds = Arrays.asList();
    static AdColonyRewardListener rewardListener;

    static void post(Runnable task)
    {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public static boolean configure(Activity activity, AdColonyAppOptions options, String appId, String... zoneIds)
    {
        AdColony.appId = appId;
        AdColony.zoneIds = Arrays.asList(zoneIds);
        Log.i("AdColony", "configured " + appId + " with zones " + AdColony.zoneIds + ", ad orientation " + options.requestedAdOrientation);
        return true;
    }

    public static void setRewardListener(AdColonyRewardListener listener)
    {
        rewardListener = listener;
    }

    public static boolean requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener)
    {
        // Validity comes only from the zones given to configure; the real SDK learns whether a
        // zone is valid from its ad server.
        final AdColonyZone zone = new AdColonyZone(appId != null && zoneIds.contains(zoneId));
        post(() ->
        {
            if (zone.isValid())
            {
                listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener));
            }
            else
            {
                listener.onRequestNotFilled(zone);
            }
        });
        return true;
    }
}
