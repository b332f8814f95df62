/*
 * Stand-in for the Audience ads SDK's RewardedVideoAd (com.facebook.ads.RewardedVideoAd): loads for
 * its placement (see NetworkAd); show plays the video through, reporting its impression, its end and
 * its close one after the other on the main thread, or an error if the ad has expired. A shown ad is
 * used up; destroy drops it and whatever it still had to report.
 */
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd extends NetworkAd
{
    private RewardedVideoAdListener listener;

    public RewardedVideoAd(Context context, String placementId)
    {
        super(context, placementId);
    }

    public void setAdListener(RewardedVideoAdListener listener)
    {
        this.listener = listener;
    }

    @Override
    AdListener listener()
    {
        return listener;
    }

    @Override
    void onLoaded()
    {
        listener.onAdLoaded(this);
    }

    public void show()
    {
        if (!isAdLoaded())
        {
            return;
        }
        loaded = false;
        if (isAdInvalidated())
        {
            handler.post(new Runnable()
            {
                public void run()
                {
                    expired();
                }
            });
            return;
        }
        // No video plays: the three callbacks are posted at once, with no screen shown.
        handler.post(new Runnable()
        {
            public void run()
            {
                listener.onLoggingImpression(RewardedVideoAd.this);
            }
        });
        handler.post(new Runnable()
        {
            public void run()
            {
                listener.onRewardedVideoCompleted();
            }
        });
        handler.post(new Runnable()
        {
            public void run()
            {
                listener.onRewardedVideoClosed();
            }
        });
    }
}
