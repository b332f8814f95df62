/*
 * Connects a Unity game to the IronSource ad SDK in both directions. Unity calls the public
 * methods, which forward to static IronSource calls. The SDK's interstitial and rewarded-video
 * listener events are relayed back to Unity through UnitySendMessage, each event under its own
 * method name on one receiver object. init has to run before the other calls, because it registers
 * this object as the listener for both ad units and then initializes the SDK. Every method goes
 * through log, which writes output only when _debugLogsEnabled is set.
 */
package com.draderel.unityplugin.supersonic;

import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.draderel.unityutilities.BaseUnityPlugin;
import com.draderel.unityutilities.UnityPluginActivity;
import com.unity3d.player.UnityPlayer;

public class SupersonicBridgeAndroid extends BaseUnityPlugin implements InterstitialListener, RewardedVideoListener {
    public boolean debugLogsEnabled = true;
    /**
     * UnitySendMessage looks up a scene GameObject by this exact name, so renaming it here or in
     * Unity stops all callbacks from arriving.
     */
    private final String SUPERSONIC_BRIDGE_CALLBACK_RECEIVER_NAME = "SupersonicBridgeReceiver";
    /**
     * Each CALLBACK_ string is the method name invoked on that receiver; the payload is always a
     * string, "" for events that carry no data.
     */
    private final String CALLBACK_onInitFinished = "callback_onInitFinished";
    private final String CALLBACK_onRewardedVideoAdShowFailed = "callback_onRewardedVideoAdShowFailed";
    private final String CALLBACK_onRewardedVideoAdOpened = "callback_onRewardedVideoAdOpened";
    private final String CALLBACK_onRewardedVideoAdClosed = "callback_onRewardedVideoAdClosed";
    private final String CALLBACK_onRewardedVideoAvailabilityChanged = "callback_onRewardedVideoAvailabilityChanged";
    private final String CALLBACK_onRewardedVideoAdStarted = "callback_onRewardedVideoAdStarted";
    private final String CALLBACK_onRewardedVideoAdEnded = "callback_onRewardedVideoAdEnded";
    private final String CALLBACK_onRewardedVideoAdRewarded = "callback_onRewardedVideoAdRewarded";
    private final String CALLBACK_onInterstitialAdReady = "callback_onInterstitialAdReady";
    private final String CALLBACK_onInterstitialAdLoadFailed = "callback_onInterstitialAdLoadFailed";
    private final String CALLBACK_onInterstitialAdOpened = "callback_onInterstitialAdOpened";
    private final String CALLBACK_onInterstitialAdClosed = "callback_onInterstitialAdClosed";
    private final String CALLBACK_onInterstitialAdShowSucceeded = "callback_onInterstitialAdShowSucceeded";
    private final String CALLBACK_onInterstitialAdShowFailed = "callback_onInterstitialAdShowFailed";
    private final String CALLBACK_onInterstitialAdClicked = "callback_onInterstitialAdClicked";
    /**
     * This is the flag that log checks; it starts false, so nothing is logged until
     * setDebugLogsEnabled(true) is called.
     */
    private boolean _debugLogsEnabled = false;

    /**
     * Expects the Unity-supplied app key and user id; the user id is set before IronSource.init so
     * the SDK has it from the start.
     */
    public void init(String appKey, String userId) {
        log("init");
        // Registers this object as a plugin of the current UnityPluginActivity, the same activity
        // that onPause and onResume later pass to IronSource.
        UnityPluginActivity.getCurrent().addPlugin(this);
        IronSource.setUserId(userId);
        // Both listeners are attached before init, so any event the SDK raises during or after
        // initialization reaches this object.
        IronSource.setRewardedVideoListener(this);
        IronSource.setInterstitialListener(this);
        IronSource.init(UnityPlayer.currentActivity, appKey, IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO);
        // Sent unconditionally with "true" once IronSource.init returns; it does not wait for any
        // ad to become available or ready.
        UnityPlayer.UnitySendMessage(SUPERSONIC_BRIDGE_CALLBACK_RECEIVER_NAME, CALLBACK_onInitFinished, "true");
    }

    @Override // com.ironsource.mediationsdk.sdk.RewardedVideoListener
    public void onRewardedVideoAdOpened() {
        log("onRewardedVideoAdOpened");
        UnityPlayer.UnitySendMessage(SUPERSONIC_BRIDGE_CALLBACK_RECEIVER_NAME, CALLBACK_onRewardedVideoAdOpened, "");
    }

    @Override // com.ironsource.mediationsdk.sdk.RewardedVideoListener
    public void onRewardedVideoAdClosed() {
        log("onRewardedVideoAdClosed");
        UnityPlayer.UnitySendMessage(SUPERSONIC_BRIDGE_CALLBACK_RECEIVER_NAME, CALLBACK_onRewardedVideoAdClosed, "");
    }

    @Override // com.ironsource.mediationsdk.sdk.RewardedVideoListener
    public void onRewardedVideoAvailabilityChanged(boolean available) {
        log("onRewardedVideoAvailabilityChanged: " + available);
        // The boolean becomes "true" or "false" through string concatenation, so the Unity
        // receiver has to parse the text.
        UnityPlayer.UnitySendMessage(SUPERSONIC_BRIDGE_CALLBACK_RECEIVER_NAME, CALLBACK_onRewardedVideoAvailabilityChanged, "" + available);
    }

    @Override // com.ironsource.mediationsdk.sdk.RewardedVideoListener
    public void onRewardedVideoAdStarted() {
        log("onRewardedVideoAdStarted");
        UnityPlayer.UnitySendMessage(SUPERSONIC_BRIDGE_CALLBACK_RECEIVER_NAME, CALLBACK_onRewardedVideoAdStarted, "");
    }

    @Override // com.ironsource.mediationsdk.sdk.RewardedVideoListener
    public void onRewardedVideoAdEnded() {
        log("onRewardedVideoAdEnded");
        UnityPlayer.UnitySendMessage(SUPERSONIC_BRIDGE_CALLBACK_RECEIVER_NAME, CALLBACK_onRewardedVideoAdEnded, "");
    }

    @Override // com.ironsource.mediationsdk.sdk.RewardedVideoListener
    public void onRewardedVideoAdRewarded(Placement placement) {
        // The placement name is the only payload Unity gets for a reward; a null placement would
        // throw here before anything is sent.
        log("onRewardedVideoAdRewarded: " + placement.getPlacementName());
        UnityPlayer.UnitySendMessage(SUPERSONIC_BRIDGE_CALLBACK_RECEIVER_NAME, CALLBACK_onRewardedVideoAdRewarded, placement.getPlacementName());
    }

    @Override // com.ironsource.mediationsdk.sdk.RewardedVideoListener
    public void onRewardedVideoAdShowFailed(IronSourceError error) {
        // The error's toString text is both logged and forwarded, so Unity receives a description
        // rather than a structured code.
        log("onRewardedVideoAdShowFailed: " + error.toString());
        UnityPlayer.UnitySendMessage(SUPERSONIC_BRIDGE_CALLBACK_RECEIVER_NAME, CALLBACK_onRewardedVideoAdShowFailed, error.toString());
    }

    @Override // com.ironsource.mediationsdk.sdk.InterstitialListener
    public void onInterstitialAdReady() {
        log("onInterstitialAdReady");
        UnityPlayer.UnitySendMessage(SUPERSONIC_BRIDGE_CALLBACK_RECEIVER_NAME, CALLBACK_onInterstitialAdReady, "");
    }

    @Override // com.ironsource.mediationsdk.sdk.InterstitialListener
    public void onInterstitialAdLoadFailed(IronSourceError error) {
        log("onInterstitialAdLoadFailed: " + error.toString());
        // A load failure is reported separately from a show failure, so Unity can retry loading
        // without treating it as a failed display.
        UnityPlayer.UnitySendMessage(SUPERSONIC_BRIDGE_CALLBACK_RECEIVER_NAME, CALLBACK_onInterstitialAdLoadFailed, error.toString());
    }

    @Override // com.ironsource.mediationsdk.sdk.InterstitialListener
    public void onInterstitialAdOpened() {
        log("onInterstitialAdOpened");
        UnityPlayer.UnitySendMessage(SUPERSONIC_BRIDGE_CALLBACK_RECEIVER_NAME, CALLBACK_onInterstitialAdOpened, "");
    }

    @Override // com.ironsource.mediationsdk.sdk.InterstitialListener
    public void onInterstitialAdClosed() {
        log("onInterstitialAdClosed");
        UnityPlayer.UnitySendMessage(SUPERSONIC_BRIDGE_CALLBACK_RECEIVER_NAME, CALLBACK_onInterstitialAdClosed, "");
    }

    @Override // com.ironsource.mediationsdk.sdk.InterstitialListener
    public void onInterstitialAdShowSucceeded() {
        log("onInterstitialAdShowSucceeded");
        UnityPlayer.UnitySendMessage(SUPERSONIC_BRIDGE_CALLBACK_RECEIVER_NAME, CALLBACK_onInterstitialAdShowSucceeded, "");
    }

    @Override // com.ironsource.mediationsdk.sdk.InterstitialListener
    public void onInterstitialAdShowFailed(IronSourceError error) {
        log("onInterstitialAdShowFailed: " + error.toString());
        UnityPlayer.UnitySendMessage(SUPERSONIC_BRIDGE_CALLBACK_RECEIVER_NAME, CALLBACK_onInterstitialAdShowFailed, error.toString());
    }

    @Override // com.ironsource.mediationsdk.sdk.InterstitialListener
    public void onInterstitialAdClicked() {
        log("onInterstitialAdClicked");
        UnityPlayer.UnitySendMessage(SUPERSONIC_BRIDGE_CALLBACK_RECEIVER_NAME, CALLBACK_onInterstitialAdClicked, "");
    }

    /**
     * Callers build the message string even when logging is off; only the Log.i call itself is
     * skipped.
     */
    public void log(String message) {
        if (this._debugLogsEnabled) {
            Log.i("SupersonicBridgeAndroid", "SupersonicBridge: " + message);
        }
    }

    public void setDebugLogsEnabled(boolean value) {
        // The flag is assigned before logging, so turning logs on records this change, while
        // turning them off writes nothing.
        this._debugLogsEnabled = value;
        log("setDebugLogsEnabled: " + value);
    }

    public void validateIntegration() {
        log("validateIntegration");
        // Uses UnityPlayer.currentActivity, the same activity that IronSource.init received.
        IntegrationHelper.validateIntegration(UnityPlayer.currentActivity);
    }

    public void shouldTrackNetworkState(boolean track) {
        log("shouldTrackNetworkState: " + track);
        IronSource.shouldTrackNetworkState(UnityPlayer.currentActivity, track);
    }

    public void setMediationSegment(String segment) {
        log("setMediationSegment: " + segment);
        IronSource.setMediationSegment(segment);
    }

    /**
     * The SDK's answer is returned synchronously to the Unity caller; no callback is sent for this
     * query.
     */
    public boolean isRewardedVideoAvailable() {
        log("isRewardedVideoAvailable");
        return IronSource.isRewardedVideoAvailable();
    }

    public boolean isRewardedVideoPlacementCapped(String placementName) {
        log("isRewardedVideoPlacementCapped: " + placementName);
        return IronSource.isRewardedVideoPlacementCapped(placementName);
    }

    /**
     * This overload leaves the placement choice to the SDK; the result of the show comes back only
     * through the rewarded-video listener callbacks above.
     */
    public void showRewardedVideo() {
        log("showRewardedVideo");
        IronSource.showRewardedVideo();
    }

    /**
     * Same as the no-argument version but targets the named placement, which
     * isRewardedVideoPlacementCapped can check first.
     */
    public void showRewardedVideo(String placementName) {
        log("showRewardedVideo: " + placementName);
        IronSource.showRewardedVideo(placementName);
    }

    /**
     * Loading is asynchronous: the outcome arrives through onInterstitialAdReady or
     * onInterstitialAdLoadFailed, and isInterstitialReady reflects it.
     */
    public void loadInterstitial() {
        log("loadInterstitial");
        IronSource.loadInterstitial();
    }

    public boolean isInterstitialReady() {
        log("isInterstitialReady");
        return IronSource.isInterstitialReady();
    }

    public boolean isInterstitialPlacementCapped(String placementName) {
        log("isInterstitialPlacementCapped: " + placementName);
        return IronSource.isInterstitialPlacementCapped(placementName);
    }

    /**
     * Show results are reported through onInterstitialAdShowSucceeded or
     * onInterstitialAdShowFailed rather than through a return value.
     */
    public void showInterstitial() {
        log("showInterstitial");
        IronSource.showInterstitial();
    }

    public void showInterstitial(String placementName) {
        log("showInterstitial: " + placementName);
        IronSource.showInterstitial(placementName);
    }

    @Override // com.draderel.unityutilities.BaseUnityPlugin
    public void onPause() {
        // The base class is handled first, then the SDK is told about the pause using the plugin
        // activity rather than UnityPlayer.currentActivity.
        super.onPause();
        log("onPause");
        IronSource.onPause(UnityPluginActivity.getCurrent());
    }

    @Override // com.draderel.unityutilities.BaseUnityPlugin
    public void onResume() {
        // Mirrors onPause, so the SDK sees each resume of the activity it was paused with.
        super.onResume();
        log("onResume");
        IronSource.onResume(UnityPluginActivity.getCurrent());
    }
}
