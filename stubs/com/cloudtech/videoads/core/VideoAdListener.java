/*
 * Stand-in for the CloudTech ad SDK's video play listener (com.cloudtech.videoads.core.VideoAdListener).
 */
package com.cloudtech.videoads.core;

public abstract class VideoAdListener
{
    public abstract void videoPlayBegin();

    public abstract void videoPlayFinished();

    public abstract void videoPlayError(Exception e);

    public abstract void videoClosed();

    public abstract void onRewardedVideoAdRewarded(String rewardName, String rewardAmount);
}
