/*
 * Stand-in for the video ad SDK's reward (com.adcolony.sdk.AdColonyReward): whether the watched video
 * earned the reward.
 */
package com.adcolony.sdk;

public class AdColonyReward
{
    private final boolean success;

    AdColonyReward(boolean success)
    {
        this.success = success;
    }

    public boolean success()
    {
        return success;
    }
}
