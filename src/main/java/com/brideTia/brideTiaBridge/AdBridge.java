/*
 * Relays ad lifecycle events to Unity as named messages and keeps one ad object per placement id,
 * creating each ad on first request through factory methods that a subclass overrides. Subclasses
 * also supply the log tag and the name of the Unity object that receives the messages. The public
 * load, show and query methods here only log; BrideTiaBridge calls them through super before doing
 * the real work. OnInit must run before any ad lookup, because the cache map is only created
 * there. Log output reaches Android's log only after enableDebugLogs.
 */
package com.brideTia.brideTiaBridge;

import com.draderel.kiloointerstitialplugin.DraderelInterstitialPlugin;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

/**
 * Base bridge class for brideTia ads.
 */
public abstract class AdBridge<TAd> {

    /**
     * Each value is the name of a method on the Unity receiver object, and the placement id is its
     * string argument, so a rename here must match the Unity side.
     */
    private static final String CALLBACK_ON_AD_CLICK = "CallbackOnAdClicked";
    private static final String CALLBACK_ON_AD_CLOSE = "CallbackOnAdClosed";
    private static final String CALLBACK_ON_AD_LOAD_FAILED = "CallbackOnAdLoadFailed";
    private static final String CALLBACK_ON_AD_LOAD_SUCCESS = "CallbackOnAdLoaded";
    private static final String CALLBACK_ON_AD_SHOW = "CallbackOnAdShowed";
    private static final String CALLBACK_ON_AD_SHOW_FAILED = "CallbackOnAdShowFailed";
    private static final String CALLBACK_ON_AD_WATCHED = "CallbackOnAdWatched";

    /**
     * One plugin instance per bridge, handed to every interstitial the bridge creates.
     */
    DraderelInterstitialPlugin interstitalShow = new DraderelInterstitialPlugin();

    /**
     * Placement id to ad object; null until OnInit runs.
     */
    private HashMap<String, TAd> _ads;
    private boolean _isDebugLogsEnabled;


    //
    //  Standard functions
    //

    protected void OnInit()
    {
        // The guard keeps a second init from discarding ads that are already cached.
        if( _ads == null)
            _ads = new HashMap<String, TAd>();
        Log("OnInit" + _ads );
    }

    // Logs
    public void enableDebugLogs() {
        // The flag is set first so that this message itself is printed.
        _isDebugLogsEnabled = true;
        Log("Enabled debug");
    }

    public void disableDebugLogs() {
        // Logged before the flag clears so that the message still appears.
        Log("Disabled debug");
        _isDebugLogsEnabled = false;
    }

    /**
     * Every On* method follows this pattern: log, then send the matching callback name and the
     * placement id to the receiver named by CallbackReceiverName.
     */
    public void OnAdShow( String placementId ) {
        Log("OnAdShow " + placementId );
        UnityPlayer.UnitySendMessage(CallbackReceiverName(), CALLBACK_ON_AD_SHOW, placementId);
    }

    public void OnAdClose( String placementId ) {
        Log("OnAdClose " + placementId );
        UnityPlayer.UnitySendMessage(CallbackReceiverName(), CALLBACK_ON_AD_CLOSE, placementId);
    }

    public void OnAdWatched( String placementId ) {
        Log("OnAdWatched " + placementId );
        UnityPlayer.UnitySendMessage(CallbackReceiverName(), CALLBACK_ON_AD_WATCHED, placementId);
    }

    public void OnAdLoadFailed( String placementId ) {
        Log("OnAdLoadFailed " + placementId );
        UnityPlayer.UnitySendMessage(CallbackReceiverName(), CALLBACK_ON_AD_LOAD_FAILED, placementId);
    }

    public void OnAdLoadSuccess( String placementId ) {
        Log("OnAdLoadSuccess " + placementId );
        UnityPlayer.UnitySendMessage(CallbackReceiverName(), CALLBACK_ON_AD_LOAD_SUCCESS, placementId);
    }

    public void OnAdClick( String placementId ) {
        Log("OnAdClick " + placementId );
        UnityPlayer.UnitySendMessage(CallbackReceiverName(), CALLBACK_ON_AD_CLICK, placementId);
    }

    public void OnAdShowFailed( String placementId ) {
        Log("OnAdShowFailed " + placementId );
        UnityPlayer.UnitySendMessage(CallbackReceiverName(), CALLBACK_ON_AD_SHOW_FAILED, placementId);
    }

    //
    // Ad management
    //

    protected TAd getAdFromPlacementId(String placementId, boolean isInterstitial) {
        TAd ad;
        // The first request for an id fixes its kind: after loadInterstitial("a"),
        // loadVideoAd("a") gets the cached interstitial back, because isInterstitial is read only
        // when the id is missing. If OnInit never ran, _ads is null and this throws
        // NullPointerException.
        if (_ads.containsKey(placementId)) {
            ad = _ads.get(placementId);
        } else {
            if (isInterstitial) {
                ad = createInterstitialAd(placementId, interstitalShow);
            } else {
                ad = createVideoAd(placementId);
            }

            _ads.put(placementId, ad);
        }

        return ad;
    }

    /**
     * The default throws, so a subclass must override the factory for each kind of ad it requests.
     */
    protected TAd createInterstitialAd(String placementId, DraderelInterstitialPlugin interstitialShow) {
        throw new UnsupportedOperationException("Not implemented");
    }
    protected TAd createVideoAd(String placementId) {
        throw new UnsupportedOperationException("Not implemented");
    }

    //
    // Standard functions for ads
    //

    // Interstitial
    public void loadInterstitial(String placementId) {
        Log("loadInterstitial " + placementId );
    }

    public void showInterstitial(String placementId, int adWidth) {
        Log("showInterstitial " + placementId );
    }

    public boolean isInterstitialLoaded(String placementId) {
        Log("isInterstitialLoaded " + placementId );
        // The base has no ad state and always answers false; overrides return the real state.
        return false;
    }

    // Video
    public void loadVideoAd(String placementId) {
        Log("loadVideoAd " + placementId );
    }

    public void showVideoAd(String placementId) {
        Log("showVideoAd " + placementId );
    }

    public boolean isVideoAdLoaded(String placementId) {
        Log("isVideoAdLoaded " + placementId );
        return false;
    }

    // Combined
    public void loadAd(String placementId) {
        Log("loadAd " + placementId );
    }

    public void showAd(String placementId) {
        Log("showAd " + placementId);
    }
    public boolean isAdLoaded(String placementId) {
        Log("isAdLoaded " + placementId);
        return false;
    }

    //
    // Utilities
    //

    public void Log( String msg )
    {
        // While logging is disabled, messages are dropped rather than buffered.
        if( _isDebugLogsEnabled )
            android.util.Log.i(AdBridgeTag(), msg);
    }

    protected abstract String AdBridgeTag();
    protected abstract String CallbackReceiverName();
}
