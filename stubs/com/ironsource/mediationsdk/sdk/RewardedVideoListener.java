/*
 * Stand-in for the mediation SDK's rewarded video listener (com.ironsource.mediationsdk.sdk.RewardedVideoListener).
 */
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;

/**
 * Lacks the SDK's onRewardedVideoAdClicked(Placement) callback.
 */
public interface RewardedVideoListener
{
    void onRewardedVideoAvailabilityChanged(boolean available);

    void onRewardedVideoAdOpened();

    void onRewardedVideoAdStarted();

    void onRewardedVideoAdEnded();

    void onRewardedVideoAdRewarded(Placement placement);

    void onRewardedVideoAdClosed();

    void onRewardedVideoAdShowFailed(IronSourceError error);
}
