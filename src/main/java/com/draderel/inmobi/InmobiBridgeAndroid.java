/*
 * Connects a Unity game to InMobi interstitial ads. Unity calls init first, then cacheAd and
 * showAd for each placement id, and the SDK's listener callbacks go back to Unity through
 * UnitySendMessage, each carrying that placement id. One instance is the listener for every ad it
 * creates, so the shared map from placement id to ad is how a callback finds its key. init creates
 * that map and captures the activity, and cacheAd, hasCachedAd and showAd use both, so init must
 * run before them. SDK calls run on the UI thread through runOnUiThread, while hasCachedAd and
 * showAd read the map on the calling thread.
 */
package com.draderel.inmobi;

import android.app.Activity;
import android.util.Log;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;
import com.unity3d.player.UnityPlayer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class InmobiBridgeAndroid implements InMobiInterstitial.InterstitialAdListener2  {

    /**
     * Name of the Unity GameObject that UnitySendMessage targets; the CALLBACK_ strings below are
     * method names on that object and must match the Unity side.
     */
    private static final String INMOBI_BRIDGE_CALLBACK_RECEIVER_NAME = "InmobiBridgeReceiver";

    private static final String CALLBACK_didInitSuccessfully = "callback_didInitSuccessfully";
    private static final String CALLBACK_didFailToLoadAd = "callback_didFailToLoadAd";
    private static final String CALLBACK_onAdDisplayFailed = "callback_onAdDisplayFailed";
    private static final String CALLBACK_didCacheAd = "callback_didCacheAd";
    private static final String CALLBACK_willShowAd  = "callback_willShowAd";
    private static final String CALLBACK_didAdInteraction = "callback_didAdInteraction";
    private static final String CALLBACK_didCompleteIncentive = "callback_didCompleteIncentive";
    private static final String CALLBACK_didDismissAd = "callback_didDismissAd";

    
    private Activity _unityActivity;
    /**
     * Keyed by the placement id string exactly as Unity passed it, not by the parsed long, so "42"
     * and "042" would get two separate ads.
     */
    private Map<String, InMobiInterstitial> _ads;
    private boolean _debugLogsEnabled = false;

    public void init(final String accountId) {
        log("Init with accountId: " + accountId);
        // A second init is ignored, even with a different accountId. The success callback is sent
        // only once, after InMobiSdk.init returns on the UI thread.
        if(_ads == null) {
            // Read on Unity's thread and changed on the UI thread.
            _ads = Collections.synchronizedMap(new HashMap<String, InMobiInterstitial>());
            _unityActivity = UnityPlayer.currentActivity;
            _unityActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    InMobiSdk.init(_unityActivity, accountId);
                    UnityPlayer.UnitySendMessage(INMOBI_BRIDGE_CALLBACK_RECEIVER_NAME, CALLBACK_didInitSuccessfully, "");
                }
            });
        }
    }

    /**
     * Returns false when the placement was never cached or its ad is not ready yet. It reads the
     * map directly, so init must have run first.
     */
    public boolean hasCachedAd(final String placementId) {
        boolean hasCached = false;

        InMobiInterstitial ad = _ads.get(placementId);
        if(ad != null) {
            if(ad.isReady()) hasCached = true;
        }

        log(String.format("hasCachedAd? %s (Key: %s)", hasCached, placementId));

        return hasCached;        
    }

    public void cacheAd(final String placementId) {
        log("cacheAd: " + placementId);
        _unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The first call for a placement creates its ad, and later calls reuse it. An id
                // that does not parse as a long, such as "abc" or "", only logs and returns, and
                // Unity gets no callback for it.
                if(!_ads.containsKey(placementId)) {
                    Long tempId;
                    try {
                        tempId = Long.valueOf(placementId);
                    } catch (NumberFormatException e) {
                        log("Invalid placement id, must be a long.");
                        return;
                    }
                    
                    InMobiInterstitial ad = new InMobiInterstitial(_unityActivity, tempId, InmobiBridgeAndroid.this);
                    _ads.put(placementId, ad);
                }

                // Runs for both new and existing ads, so calling cacheAd again reloads the same
                // InMobiInterstitial.
                _ads.get(placementId).load();
            }
        });
    }

    public void showAd(final String placementId) {
        log("showAd: " + placementId);
        final InMobiInterstitial ad = _ads.get(placementId);
        if(ad != null) {
            // Readiness is checked on the calling thread before show is posted to the UI thread.
            // In both failure branches the code only logs, and Unity hears nothing.
            if(ad.isReady()) {
                _unityActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ad.show();
                    }
                });                
            } else {
                log("Error. Ad is not ready yet.");
            }
            
        } else {
            log(String.format("Error! Ad with placement id %s was not found. Did you try caching the ad beforehand?", placementId));
        }
    }

    public void log(String msg) {
        if(_debugLogsEnabled) {
            Log.i("InmobiBridgeAndroid", "InmobiBridgeAndroid: " + msg);
        }
    }

    /**
     * Also sets the SDK's log level to DEBUG or NONE. The log line runs after the flag is set, so
     * turning logging off writes nothing.
     */
    public void setDebugLogsEnabled(boolean value) {
        _debugLogsEnabled = value;

        if(_debugLogsEnabled) {
            InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);
        } else {
            InMobiSdk.setLogLevel(InMobiSdk.LogLevel.NONE);
        }

        log("setDebugLogsEnabled: " + value);

    }


    /**
     * The forwarding callbacks send the key from getAdKey, which is null when the ad is no longer
     * in the map.
     */
    @Override
    public void onAdDismissed(InMobiInterstitial ad) {
        log("onAdDismissed");
        UnityPlayer.UnitySendMessage(INMOBI_BRIDGE_CALLBACK_RECEIVER_NAME, CALLBACK_didDismissAd, getAdKey(ad));
    }

    @Override
    public void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status) {
        log("onAdLoadFailed with message: " + status.getMessage());
        UnityPlayer.UnitySendMessage(INMOBI_BRIDGE_CALLBACK_RECEIVER_NAME, CALLBACK_didFailToLoadAd, getAdKey(ad));
    }

    /**
     * onAdReceived, onUserLeftApplication and onAdWillDisplay only log. Unity learns of a finished
     * load from onAdLoadSucceeded and of display from onAdDisplayed, which is sent as willShowAd.
     */
    @Override
    public void onAdReceived(InMobiInterstitial inMobiInterstitial) {
        log("onAdReceived");
    }

    @Override
    public void onAdInteraction(InMobiInterstitial ad, Map<Object, Object> params) {
        log("onAdInteraction");
        UnityPlayer.UnitySendMessage(INMOBI_BRIDGE_CALLBACK_RECEIVER_NAME, CALLBACK_didAdInteraction, getAdKey(ad));
    }

    @Override
    public void onAdLoadSucceeded(InMobiInterstitial ad) {
        log("onAdLoadSucceeded");
        UnityPlayer.UnitySendMessage(INMOBI_BRIDGE_CALLBACK_RECEIVER_NAME, CALLBACK_didCacheAd, getAdKey(ad));
    }

    @Override
    public void onUserLeftApplication(InMobiInterstitial ad) {
        log("onUserLeftApplication");
    }

    @Override
    public void onAdDisplayed(InMobiInterstitial ad) {
        log("onAdDisplayed");
        UnityPlayer.UnitySendMessage(INMOBI_BRIDGE_CALLBACK_RECEIVER_NAME, CALLBACK_willShowAd, getAdKey(ad));
    }

    @Override
    public void onAdRewardActionCompleted(InMobiInterstitial ad, Map<Object, Object> params) {
        log("onAdRewardActionCompleted");
        UnityPlayer.UnitySendMessage(INMOBI_BRIDGE_CALLBACK_RECEIVER_NAME, CALLBACK_didCompleteIncentive, getAdKey(ad));
    }

    @Override
    public void onAdDisplayFailed(InMobiInterstitial ad) {
        log("onAdDisplayFailed");
        // The key is looked up before the removal below, because getAdKey could not find it
        // afterwards. Dropping the entry makes the next cacheAd build a fresh ad.
        String placementId = getAdKey(ad);
        if(_ads.containsKey(placementId)) {
            _ads.remove(placementId);
        }
        UnityPlayer.UnitySendMessage(INMOBI_BRIDGE_CALLBACK_RECEIVER_NAME, CALLBACK_onAdDisplayFailed, placementId );
    }

    @Override
    public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {
        log("onAdWillDisplay");
    }


    /**
     * Reverse lookup by a linear scan using equals, so the cost grows with the number of cached
     * placements. It returns null when no entry holds the ad.
     */
    private String getAdKey(InMobiInterstitial ad) {
        Iterator<Map.Entry<String, InMobiInterstitial>> it = _ads.entrySet().iterator();
        while(it.hasNext()) {
            Map.Entry<String, InMobiInterstitial> entry = it.next();
            if(ad.equals(entry.getValue())) {
                return entry.getKey();
            }
        }

        return null;
    }

    /**
     * Joins the entries as key=value pairs separated by commas, in the map's iteration order. For
     * example, {a=1, b=2} gives "a=1,b=2", and an empty map gives an empty string. A null key or
     * value throws NullPointerException through toString.
     */
    private String mapToCommaSeperatedString(Map<Object, Object> map) {
        StringBuilder builder = new StringBuilder();
        Iterator<Map.Entry<Object, Object>> it = map.entrySet().iterator();
        while(it.hasNext()) {
            Map.Entry<Object, Object> entry = it.next();

            if(builder.length() > 0) {
                builder.append(",");
            }

            builder.append(entry.getKey().toString());
            builder.append("=");
            builder.append(entry.getValue().toString());
        }

        return builder.toString();
    }
}
