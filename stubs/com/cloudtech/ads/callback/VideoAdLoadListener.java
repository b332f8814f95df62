/*
 * Stand-in for the CloudTech ad SDK's video load listener (com.cloudtech.ads.callback.VideoAdLoadListener).
 */
package com.cloudtech.ads.callback;

import com.cloudtech.ads.core.CTError;
import com.cloudtech.ads.core.CTVideo;

public abstract class VideoAdLoadListener
{
    public abstract void onVideoAdLoaded(CTVideo video);

    public abstract void onVideoAdLoadFailed(CTError error);
}
