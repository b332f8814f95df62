/*
 * Connects a Unity game to the AdColony SDK for interstitial ads. configure sets up the SDK on the
 * UI thread, LoadAd asks for an ad per zone, filled ads are cached by zone ID, and PlayAd shows
 * the cached one. The same object listens for interstitial and reward events and forwards each one
 * to the Unity object named by ADCOLONY_CALLBACK_RECEIVER_NAME through UnitySendMessage. configure
 * must run before LoadAd, isVideoAdExpired or PlayAd, because it creates the ad map they read.
 */
package com.draderel.unityplugin.adcolony;

import android.util.Log;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

public class AdColonyBridgeAndroid extends AdColonyInterstitialListener implements AdColonyRewardListener {

    /**
     * Built anew on each configure call and read later by the runnable posted to the UI thread.
     */
    private AdColonyAppOptions appOptions;

    private final String ADCOLONY_CALLBACK_RECEIVER_NAME = "AdColonyBridgeReceiver";

    /**
     * Method names called on the Unity receiver; every message carries an empty string except the
     * reward one.
     */
    public static final String CALLBACK_onRequestFilled    = "_callback_onRequestFilled";
    public static final String CALLBACK_onRequestNotFilled = "_callback_onRequestNotFilled";
    public static final String CALLBACK_onInitFinished     = "_callback_onInitFinished";
    public static final String CALLBACK_onReward           = "_callback_onReward";
    public static final String CALLBACK_onOpened           = "_callback_onOpened";
    public static final String CALLBACK_onClicked          = "_callback_onClicked";
    public static final String CALLBACK_onClosed           = "_callback_onClosed";

    private static final String TAG = "AdColony Android Bridge";

    /**
     * Public and on by default, so callers can turn off log output without other changes.
     */
    public boolean debugLogEnabled = true;

    /**
     * Zone ID to the latest filled interstitial; created once and kept across repeated configure
     * calls, and filled only by onRequestFilled.
     */
    private Map<String, AdColonyInterstitial> _ads;

    public void configure(final String appId, final String[] zoneIDs) {
        if (null == _ads) {
            _ads = new HashMap<String, AdColonyInterstitial>();
        }

        appOptions = new AdColonyAppOptions();
        appOptions.setRequestedAdOrientation(1);
        log("configure");
        // configure returns before this runs, so onInitFinished reaches Unity some time after the
        // call.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run(){
                AdColony.configure(UnityPlayer.currentActivity, appOptions, appId, zoneIDs);
                // Registers this object so onReward receives reward events from the SDK.
                AdColony.setRewardListener(AdColonyBridgeAndroid.this);
                UnityPlayer.UnitySendMessage(ADCOLONY_CALLBACK_RECEIVER_NAME, CALLBACK_onInitFinished, "");
            }
        });
    }

    public void LoadAd(String zoneID) {
        log("LoadAd");
        // Drops the old ad first, so until the new request fills, PlayAd logs an error and
        // isVideoAdExpired returns false for this zone; if the request is not filled, the zone
        // stays empty.
        if (_ads.containsKey(zoneID)) {
            _ads.remove(zoneID);
        }

        AdColony.requestInterstitial(zoneID, this);
    }

    /**
     * Returns false both for a live ad and for a zone with no cached ad, so false alone does not
     * prove an ad can be shown.
     */
    public boolean isVideoAdExpired(String zoneID) {
        boolean isExpired = false;
        if (_ads.containsKey(zoneID)) {
            log("isVideoAdExpired: ad exists");
            if (_ads.get(zoneID).isExpired()) {
                log("isVideoAdExpired: ad is EXPIRED");
                isExpired = true;
            }
            else {
                log("isVideoAdExpired: ad is not expired");
                isExpired = false;
            }
        }
        else {
            log("isVideoAdExpired: ad doesn't exist!");
        }
        return isExpired;
    }

    public void PlayAd(String zoneID) {
        log("PlayAd");

        if(_ads.containsKey(zoneID))
        {
            // The shown ad stays in the map; only LoadAd or a new fill replaces it.
            _ads.get(zoneID).show();
        }
        else {
            log(String.format("Error! Ad with placement id %s was not found. Did you try caching the ad beforehand?", zoneID));
        }
    }

    @Override
    public void onRequestFilled(AdColonyInterstitial ad) {
        // Keyed by the ad's own zone ID, replacing any earlier ad for that zone.
        _ads.put(ad.getZoneID(), ad);
        UnityPlayer.UnitySendMessage(ADCOLONY_CALLBACK_RECEIVER_NAME, CALLBACK_onRequestFilled, "");
        log("onRequestFilled");
    }

    @Override
    public void onRequestNotFilled(AdColonyZone zone)
    {
        UnityPlayer.UnitySendMessage(ADCOLONY_CALLBACK_RECEIVER_NAME, CALLBACK_onRequestNotFilled, "");

        if (zone == null)
            log("onRequestNotFilled - zone is null");
        else
            log("onRequestNotFilled - isZoneValid: " + zone.isValid());
    }

    @Override
    public void onReward(AdColonyReward reward)
    {
        // The reward outcome is sent as the text "true" or "false".
        UnityPlayer.UnitySendMessage(ADCOLONY_CALLBACK_RECEIVER_NAME, CALLBACK_onReward, String.valueOf(reward.success()));
        log("onReward - " + reward.success());
    }

    @Override
    public void onOpened(AdColonyInterstitial ad)
    {
        UnityPlayer.UnitySendMessage(ADCOLONY_CALLBACK_RECEIVER_NAME, CALLBACK_onOpened, "");
        log("onOpened");
    }

    @Override
    public void onClosed(AdColonyInterstitial ad)
    {
        UnityPlayer.UnitySendMessage(ADCOLONY_CALLBACK_RECEIVER_NAME, CALLBACK_onClosed, "");
        log("onClosed");
    }

    @Override
    public void onClicked(AdColonyInterstitial ad)
    {
        UnityPlayer.UnitySendMessage(ADCOLONY_CALLBACK_RECEIVER_NAME, CALLBACK_onClicked, "");
        log("onClicked");
    }

    /**
     * Each message gets the class name as a prefix under the shared TAG.
     */
    private void log(String msg) {
        if (debugLogEnabled) {
            Log.i(TAG, "AdColonyBridgeAndroid: " + msg);
        }
    }
}
