/*
 * Loads one native ad for a placement and shows it as an interstitial. load asks the SDK for an
 * advance native ad with this object as listener; on success the ad is stored and marked loaded,
 * and on failure a load-failed message goes to Unity. show builds the view on the UI thread and
 * hands it to the shared plugin, then clears the loaded flag. Click, close and destroy events from
 * the SDK, and shown and closed events from the plugin, are forwarded to the bridge.
 */
package com.brideTia.brideTiaBridge;

import android.view.View;

import com.cloudtech.ads.callback.CTAdEventListener;
import com.cloudtech.ads.core.CTAdvanceNative;
import com.cloudtech.ads.core.CTNative;
import com.cloudtech.ads.core.CTService;
import com.cloudtech.ads.enums.CTImageRatioType;
import com.cloudtech.ads.vo.AdsNativeVO;
import com.draderel.kiloointerstitialplugin.DraderelInterstitialPlugin;
import com.unity3d.player.UnityPlayer;

/**
 * Native ad shown as an interstitial, with callbacks
 */
public class BrideTiaInterstitialAd
        extends CTAdEventListener
        implements IBrideTiaAd, DraderelInterstitialPlugin.InterstitialPluginListener {

    private CTAdvanceNative _nativeAd;
    private String _placementId;
    private BrideTiaBridge _brideTiaBridge;
    DraderelInterstitialPlugin _interstitialShow;
    private boolean _isLoaded;

    public BrideTiaInterstitialAd( String placementId, BrideTiaBridge brideTiaBridge,DraderelInterstitialPlugin interstitialShow ){
        _placementId = placementId;
        _brideTiaBridge = brideTiaBridge;
        _interstitialShow = interstitialShow;
        // The plugin is the bridge's single shared instance, so every interstitial registers
        // itself on the same object.
        _interstitialShow.SetListener(this);
        _isLoaded = false;
    }

    @Override
    public void show() {
        Log("interstitialAdShow");
        // Building views and showing the plugin interstitial happen on the UI thread, not the
        // caller's thread.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log("Creating ad View: " + _nativeAd);
                // The width is read when this runs, after showInterstitial has stored it. If no ad
                // was ever loaded, _nativeAd is null and getAdView returns null.
                View customAdView = BrideTiaCustomAdView.getAdView(_nativeAd, _brideTiaBridge.interstitialWidth);
                Log("Showing Ad");
                _interstitialShow.ShowInterstitialAd(customAdView,_placementId);
                // Cleared after showing, so isAdLoaded stays false until the next successful load,
                // while _nativeAd still holds the shown ad.
                _isLoaded = false;
            }
        });
    }

    @Override
    public void load() {
        Log("interstitialAdLoad");
        // Requests a 19:10 image ratio; the SDK's callbacks come back to this object.
        CTService.getAdvanceNative(_placementId, UnityPlayer.currentActivity, CTImageRatioType.RATIO_19_TO_10, this);
    }

    @Override
    public void onAdviewGotAdSucceed(CTNative interstitialAd) {
        Log("onAdviewGotAdSucceed " + interstitialAd);
        // Both success callbacks share one path, so the checks and messages are the same either
        // way.
        SetInterstitialAdIfNoErrors(interstitialAd);
    }

    @Override
    public void onAdsVoGotAdSucceed(AdsNativeVO adsNativeVO) {
        // Only logged; no ad is stored and no message goes to Unity.
        Log("onAdsVoGotAdSucceed " + adsNativeVO);
    }

    @Override
    public void onInterstitialLoadSucceed(CTNative interstitialAd) {
        Log("onInterstitialLoadSucceed " + interstitialAd);
        SetInterstitialAdIfNoErrors(interstitialAd);
    }

    private void SetInterstitialAdIfNoErrors(CTNative interstitialAd) {
        Log("SetInterstitialAdIfNoErrors");
        // On a null or unloaded ad, the previous _nativeAd and _isLoaded stay unchanged and only
        // the failure is reported.
        if( interstitialAd != null && interstitialAd.isLoaded() ) {
            // The cast relies on the request having been made through getAdvanceNative.
            _nativeAd = (CTAdvanceNative)interstitialAd;
            _isLoaded = true;
           _brideTiaBridge.OnAdLoadSuccess(_placementId);
        }
        else {
            _brideTiaBridge.OnAdLoadFailed(_placementId);
        }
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
        Log("isAdLoaded " + _isLoaded);
        return _isLoaded;
    }

    //
    // CTAdEventListener implementation
    //

    @Override
    public void onAdviewGotAdFail(CTNative interstitialAd) {
        Log("onAdviewGotAdFail " + interstitialAd.getErrorsMsg() );
        _brideTiaBridge.OnAdLoadFailed(_placementId);
    }

    @Override
    public void onAdviewIntoLandpage(CTNative interstitialAd) {
        Log("onAdviewIntoLandpage " + interstitialAd);
    }

    @Override
    public void onStartLandingPageFail(CTNative interstitialAd) {
        Log("onStartLandingPageFail " + interstitialAd);
    }

    @Override
    public void onAdviewDismissedLandpage(CTNative interstitialAd) {
        Log("onAdviewDismissedLandpage " + interstitialAd);
    }

    @Override
    public void onAdviewClicked(CTNative interstitialAd) {
        Log("onAdviewClicked " + interstitialAd.getSlotId());
        _brideTiaBridge.OnAdClick(_placementId);
        // A click sends OnAdClick to Unity and then closes the plugin's interstitial.
        _interstitialShow.CloseInterstitalAd();
    }

    @Override
    public void onAdviewClosed(CTNative interstitialAd) {
        Log("onAdviewClosed " + interstitialAd.getSlotId());
        _brideTiaBridge.OnAdClose(_placementId);
    }

    @Override
    public void onAdviewDestroyed(CTNative interstitialAd) {
        Log("onAdviewDestroyed " + interstitialAd.getSlotId());
        // Destruction is also reported as a close, so the same OnAdClose message can come from
        // onAdviewClosed, this method and onInterstitialClosed.
        _brideTiaBridge.OnAdClose(_placementId);
    }

    //
    // Utilities
    //

    private void Log(String message)  {
        // Prefixes the placement id so that lines from different interstitials can be told apart.
        _brideTiaBridge.Log("[Interstitial " + _placementId + "] " + message);
    }

    @Override
    public void onInterstitialClosed(String adIdentifier) {
        Log("onInterstitialClosed " + adIdentifier );
        // The plugin's own identifier is used here, not _placementId; it is the value passed to
        // ShowInterstitialAd.
        _brideTiaBridge.OnAdClose(adIdentifier);
    }

    @Override
    public void onInterstitialShown(String adIdentifier) {
        Log("onInterstitialShown " + adIdentifier);
        _brideTiaBridge.OnAdShow(adIdentifier);
    }
}
