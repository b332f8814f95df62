/*
 * Serves as the Unity-facing entry point for BrideTia ads. init starts the ad service with Unity's
 * current activity; each load, show and query call then logs through the base class, fetches or
 * creates the ad for the placement, and delegates to it. Interstitial calls create
 * BrideTiaInterstitialAd objects that share the base class's plugin, and video calls create
 * BrideTiaVideoAd objects. init must come first, since it creates the ad cache.
 */
package com.brideTia.brideTiaBridge;

import android.view.ViewGroup;

import com.cloudtech.ads.core.CTService;
import com.draderel.kiloointerstitialplugin.DraderelInterstitialPlugin;
import com.unity3d.player.UnityPlayer;

/**
 * Bridge to send function calls to BrideTia ads from Unity.
 */
public class BrideTiaBridge
        extends AdBridge<IBrideTiaAd> {

    private static final String EMPTY_STRING = "";
    /**
     * The width used when the next interstitial view is built; it is WRAP_CONTENT until
     * showInterstitial sets it.
     */
    public int interstitialWidth = ViewGroup.LayoutParams.WRAP_CONTENT;

    @Override
    protected String AdBridgeTag() {
        return "BrideTiaAdsBridge";
    }

    @Override
    protected String CallbackReceiverName() {
        return "BrideTiaAndroidReceiver";
    }

    //
    //  Standard functions
    //

    public void init( String defaultPlacementId )
    {
        Log("init");
        // The cache must exist before any SDK callback or ad request can reach
        // getAdFromPlacementId.
        OnInit();

        CTService.init(UnityPlayer.currentActivity, defaultPlacementId);
        // Plugin log lines share the bridge's tag, so they can be filtered together.
        interstitalShow.SetLogTag(AdBridgeTag());
    }

    //
    // Ad management
    //

    // Interstitial
    public void loadInterstitial(String placementId) {
        super.loadInterstitial(placementId);

        loadAd(placementId, true);
    }

    public void showInterstitial(String placementId, int adWidth) {
        super.showInterstitial(placementId, adWidth);
        // The width is stored before showAd because the ad reads it later on the UI thread, when
        // it builds the view.
        interstitalShow.Init();
        interstitialWidth = adWidth;
        showAd(placementId, true);
    }

    public boolean isInterstitialLoaded(String placementId) {
        // The base call only logs, and its false result is discarded.
        super.isInterstitialLoaded(placementId);
        return isAdLoaded(placementId, true);
    }

    // Video
    public void loadVideoAd(String placementId) {
        super.loadVideoAd(placementId);
        loadAd(placementId, false);
    }

    public void showVideoAd(String placementId) {
        super.showVideoAd(placementId);
        showAd(placementId, false);
    }

    public boolean isVideoAdLoaded(String placementId) {
        super.isVideoAdLoaded(placementId);
        return isAdLoaded(placementId, false);
    }

    //
    // Ad creation
    //

    protected IBrideTiaAd createInterstitialAd(String placementId, DraderelInterstitialPlugin interstitialShow) {
        // Passing this lets the ad report its events back through the bridge's On* methods.
        return new BrideTiaInterstitialAd(placementId, this, interstitialShow);
    }

    protected IBrideTiaAd createVideoAd(String placementId) {
        return new BrideTiaVideoAd(placementId, this);
    }

    //
    // Internal functions to load/show ads
    //

    private void loadAd(String placementId, boolean isInterstitial) {
        getAdFromPlacementId(placementId, isInterstitial).load();
    }

    private void showAd(String placementId, boolean isInterstitial) {
        getAdFromPlacementId(placementId, isInterstitial).show();
    }

    private boolean isAdLoaded(String placementId, boolean isInterstitial) {
        return getAdFromPlacementId(placementId, isInterstitial).isAdLoaded();
    }
}
