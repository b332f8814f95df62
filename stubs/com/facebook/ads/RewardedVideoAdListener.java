/*
 * Stand-in for the Audience ads SDK's RewardedVideoAdListener
 * (com.facebook.ads.RewardedVideoAdListener): a rewarded video's callbacks, with the end of the video
 * (the reward) and its close.
 */
package com.facebook.ads;

public interface RewardedVideoAdListener extends AdListener
{
    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
