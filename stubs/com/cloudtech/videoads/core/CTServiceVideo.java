/*
 * Stand-in for the CloudTech ad SDK's rewarded video service (com.cloudtech.videoads.core.CTServiceVideo).
 * preloadRewardedVideo loads a video for the slot (a blank slot gets none); a video is available
 * until it has been shown; showing plays it through: begin, finished, rewarded, closed. Showing a
 * video that is not available is a play error. Every answer arrives on the main thread.
 */
package com.cloudtech.videoads.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cloudtech.ads.callback.VideoAdLoadListener;
import com.cloudtech.ads.core.CTError;
import com.cloudtech.ads.core.CTVideo;

import java.util.HashMap;
import java.util.Map;

public class CTServiceVideo
{
    // The slot of each loaded video that has not been shown yet.
    private static final Map<CTVideo, String> available = new HashMap<CTVideo, String>();

    public static void preloadRewardedVideo(Context context, final String slotId, final VideoAdLoadListener listener)
    {
        post(new Runnable()
        {
            public void run()
            {
                if (slotId == null || slotId.trim().isEmpty())
                {
                    listener.onVideoAdLoadFailed(new CTError("no video for a blank slot"));
                    return;
                }
                CTVideo video = new CTVideo();
                available.put(video, slotId);
                listener.onVideoAdLoaded(video);
            }
        });
    }

    public static boolean isRewardedVideoAvailable(CTVideo video)
    {
        return available.containsKey(video);
    }

    public static void showRewardedVideo(CTVideo video, final VideoAdListener listener)
    {
        final String slotId = available.remove(video);
        post(new Runnable()
        {
            public void run()
            {
                if (slotId == null)
                {
                    listener.videoPlayError(new IllegalStateException("no video available to show"));
                    return;
                }
                listener.videoPlayBegin();
                listener.videoPlayFinished();
                listener.onRewardedVideoAdRewarded(slotId + " reward", "1");
                listener.videoClosed();
            }
        });
    }

    private static void post(Runnable answer)
    {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
