/*
 * Rewarded video for one placement. load preloads through the SDK with a separate listener that
 * stores the loaded video in videoAd. show plays it with this object as playback listener and
 * drops the reference, so each load serves a single show. Playback events go to Unity: begin as
 * show, finished as watched, error as show failed, closed as close.
 */
package com.brideTia.brideTiaBridge;

import com.cloudtech.ads.core.CTVideo;
import com.cloudtech.videoads.core.CTServiceVideo;
import com.cloudtech.videoads.core.VideoAdListener;
import com.unity3d.player.UnityPlayer;

/**
 * Videoad, using callbacks
 */
public class BrideTiaVideoAd
        extends VideoAdListener
        implements IBrideTiaAd {

    private String _placementId;
    private BrideTiaBridge _brideTiaBridge;

    /**
     * Set by BrideTiaVideoAdLoadListener and nulled after each show.
     */
    public CTVideo videoAd;


    //
    // Ctor
    //
    public BrideTiaVideoAd( String placementId, BrideTiaBridge brideTiaBridge ) {
        _placementId = placementId;
        _brideTiaBridge = brideTiaBridge;
    }

    //
    // Getters
    //

    @Override
    public String getPlacementId() {
        return _placementId;
    }

    @Override
    public boolean isAdLoaded() {
        // True only while a video is stored and the SDK still reports it as available.
        return videoAd != null && CTServiceVideo.isRewardedVideoAvailable(videoAd);
    }

    //
    // IBrideTiaAd implementation
    //
    @Override
    public void load() {
        CTServiceVideo.preloadRewardedVideo(UnityPlayer.currentActivity,_placementId,new BrideTiaVideoAdLoadListener(_brideTiaBridge,this));
    }


    @Override
    public void show() {
        CTServiceVideo.showRewardedVideo(videoAd, this);
        // Cleared right after starting playback, so isAdLoaded is false until the next preload
        // delivers a video.
        videoAd = null;
    }

    @Override
    public void videoPlayBegin() {
        Log("videoPlayBegin");
        _brideTiaBridge.OnAdShow(_placementId);
    }

    @Override
    public void videoPlayFinished() {
        Log("videoPlayFinished");
        _brideTiaBridge.OnAdWatched(_placementId);
    }

    @Override
    public void videoPlayError(Exception e) {
        Log("videoPlayError" + e.getMessage());
        _brideTiaBridge.OnAdShowFailed(_placementId);
    }

    @Override
    public void videoClosed() {
        Log("videoClosed");
        _brideTiaBridge.OnAdClose(_placementId);
    }

    @Override
    public void onRewardedVideoAdRewarded(String rewardName, String rewardAmount) {
        // The reward name and amount are not used; Unity learns of completion from
        // videoPlayFinished instead.
        Log("onRewardedVideoAdRewarded");
    }

    private void Log(String message)  {
        _brideTiaBridge.Log(message);
    }
}
