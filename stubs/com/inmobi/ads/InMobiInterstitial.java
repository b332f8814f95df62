/*
 * Stand-in for the network's interstitial ad (com.inmobi.ads.InMobiInterstitial). Only the members
 * the bridge uses. As a real network does, it answers on the main thread: load fills a positive
 * placement id (onAdReceived, onAdLoadSucceeded) and fails any other; a loaded ad is ready until it is
 * shown; show displays it (onAdWillDisplay, onAdDisplayed) and the viewer closes it (onAdDismissed),
 * or reports onAdDisplayFailed when nothing is loaded or the activity is finishing.
 */
package com.inmobi.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class InMobiInterstitial
{
    public interface InterstitialAdListener2
    {
        void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status);

        void onAdReceived(InMobiInterstitial ad);

        void onAdLoadSucceeded(InMobiInterstitial ad);

        void onAdWillDisplay(InMobiInterstitial ad);

        void onAdDisplayed(InMobiInterstitial ad);

        void onAdDisplayFailed(InMobiInterstitial ad);

        void onAdInteraction(InMobiInterstitial ad, Map<Object, Object> params);

        void onAdRewardActionCompleted(InMobiInterstitial ad, Map<Object, Object> params);

        void onUserLeftApplication(InMobiInterstitial ad);

        void onAdDismissed(InMobiInterstitial ad);
    }

    private final Context context;
    private final long placementId;
    private final InterstitialAdListener2 listener;
    private boolean ready;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdListener2 listener)
    {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    private static void post(Runnable task)
    {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public void load()
    {
        post(() ->
        {
            if (placementId <= 0)
            {
                listener.onAdLoadFailed(this, new InMobiAdRequestStatus("No ad for placement " + placementId));
                return;
            }
            listener.onAdReceived(this);
            ready = true;
            listener.onAdLoadSucceeded(this);
        });
    }

    public boolean isReady()
    {
        return ready;
    }

    public void show()
    {
        final boolean shows = ready && !(context instanceof Activity && ((Activity) context).isFinishing());
        if (shows)
        {
            ready = false;
        }
        post(() ->
        {
            if (!shows)
            {
                listener.onAdDisplayFailed(this);
                return;
            }
            listener.onAdWillDisplay(this);
            listener.onAdDisplayed(this);
            // The ad is dismissed on the next main-thread turn with nothing on screen, and no
            // interaction, reward or leave-app callback ever comes; the real network sends
            // onAdDismissed only once the user closes the ad.
            post(() -> listener.onAdDismissed(this));
        });
    }
}
