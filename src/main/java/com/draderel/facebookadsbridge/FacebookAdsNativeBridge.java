/*
 * Connects the SDK's native and rewarded video ads to a Unity game object, reporting loads,
 * impressions, clicks, errors and closes through UnitySendMessage. Ads live in two synchronized
 * maps keyed by cacheID, which is also used as the placement ID, so SDK callbacks find their entry
 * through getPlacementId. Ads are created on the UI thread by the load methods and removed by the
 * dispose methods or by onError. A loaded native ad is built into a view by FBCustomAdView and
 * shown by the interstitial plugin, whose shown and closed events come back through the listener
 * set in init. Rewarded videos are shown by the SDK itself; their completed and closed callbacks
 * carry no ad, so the placement comes from _currentPlayingVideo.
 */
package com.draderel.facebookadsbridge;

import android.util.Log;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.draderel.kiloointerstitialplugin.DraderelInterstitialPlugin;
import com.draderel.unityutilities.BaseUnityPlugin;
import com.draderel.unityutilities.UnityPluginActivity;
import com.unity3d.player.UnityPlayer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FacebookAdsNativeBridge extends BaseUnityPlugin implements NativeAdListener, RewardedVideoAdListener, DraderelInterstitialPlugin.InterstitialPluginListener
{
	/**
	 * The same tag is handed to the interstitial plugin in init, so both write under one tag.
	 */
	private String logTag ="FacebookAdsBridge";
	private boolean _logging = false;
	/**
	 * Every message goes to this game object; each CALLBACK_ constant names the method invoked
	 * there, and the third argument is the payload, usually the placement ID.
	 */
	private final static String FACEBOOKADS_CALLBACK_RECEIVER_NAME = "FacebookAdAndroidReceiver";

	private final static String CALLBACK_onNativeAdLoaded = "_callback_onNativeAdLoaded";
	private final static String CALLBACK_onNativeAdCacheError = "_callback_onNativeAdCacheError";
	private final static String CALLBACK_onLoggedImpression = "_callback_onNativeLoggedImpression";
	private final static String CALLBACK_onNativeAdClicked = "_callback_onNativeAdClicked";
	private final static String CALLBACK_onNativeAdError = "_callback_onNativeAdError";
	private final static String CALLBACK_onNativeAdClosed = "_callback_onNativeAdClosed";
	private final static String CALLBACK_onNativeAdShown = "_callback_onNativeAdShown";
	private final static String CALLBACK_onNativeAdInitialize = "_callback_onNativeAdInitialize";

	private final static String CALLBACK_onVideoAdCacheError = "_callback_onVideoCacheAdError";
	private final static String CALLBACK_onVideoAdError = "_callback_onVideoAdError";
	private final static String CALLBACK_onRewardedVideoDidLoad = "_callback_onRewardedVideoDidLoad";
	private final static String CALLBACK_onRewardedVideoClosed = "_callback_onRewardedVideoClosed";
	private final static String CALLBACK_onRewardedVideoCompleted = "_callback_onRewardedVideoCompleted";
	private final static String CALLBACK_onRewardedVideoClicked = "_callback_onRewardedVideoClicked";
	private final static String CALLBACK_onRewardedVideoStarted = "_callback_onRewardedVideoStarted";
	private final static String CALLBACK_onRewardedVideoInitialise = "_callback_onRewardedVideoInitialise";

	/**
	 * One instance serves every native ad; ShowNativeAd calls Init on it before each show, and a
	 * native ad click closes it.
	 */
	DraderelInterstitialPlugin interstitalShow = new DraderelInterstitialPlugin();

	/**
	 * Set when a rewarded video logs its impression and cleared on close or on a non-request
	 * error; it is the only source of a placement ID for the completed and closed callbacks.
	 */
	private RewardedVideoAd _currentPlayingVideo;
	// Read on Unity's thread and changed on the UI thread.
	private Map<String,NativeAd> _nativeAdMap = Collections.synchronizedMap(new HashMap<String,NativeAd>());
	private Map<String,RewardedVideoAd> _videoAdMap = Collections.synchronizedMap(new HashMap<String,RewardedVideoAd>());

	/**
	 * AdSettings is static, so the ID is not tied to any ad object held here.
	 */
	private void addTestDevice(String deviceId){
		AdSettings.addTestDevice(deviceId);
	}

	/**
	 * The "true" message is sent before the interstitial listener is set and without checking any
	 * SDK state.
	 */
	private void init(){
		log("init");
		UnityPluginActivity.getCurrent().addPlugin(this);
		UnityPlayer.UnitySendMessage(FACEBOOKADS_CALLBACK_RECEIVER_NAME, CALLBACK_onNativeAdInitialize, "true");		
		interstitalShow.SetListener(this);
		interstitalShow.SetLogTag(logTag);
	}

	private void setDebugLogs(boolean enabled){
		this._logging = enabled;
	}

	/**
	 * An existing entry makes this a no-op whether or not that ad is loaded or invalidated; only
	 * the log shows its state, so reloading needs disposeAd or a failed load first.
	 */
	private void loadNativeAd(final String  cacheID){
		log("loadNativeAd: " + cacheID);
		NativeAd ad = _nativeAdMap.get(cacheID);
		if(ad==null){
			// The NativeAd is created, stored and loaded on the UI thread, once while loads are
			// still posted.
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				public void run() {
					if(_nativeAdMap.containsKey(cacheID)) return;
					// "" + cacheID turns a null ID into the placement "null", while the map key
					// stays null.
					NativeAd adObject = new NativeAd(UnityPlayer.currentActivity, "" + cacheID);
					adObject.setAdListener(FacebookAdsNativeBridge.this);
					// Stored before loadAd, so any callback from the load finds the entry by
					// placement ID.
					_nativeAdMap.put(cacheID, adObject);
					adObject.loadAd();
				}
			});
		}else{
			log("Native ad not null: Invalidated: " + ad.isAdInvalidated() + " isLoaded: " + ad.isAdLoaded());
		}		
	}

	/**
	 * Nothing is shown and no message is sent when the ad is missing or not loaded, though Init
	 * still runs each call; outerColor and frameWidthPercentage go to FBCustomAdView unchanged.
	 */
	private void ShowNativeAd(final String  cacheID,final int outerColor,int frameWidthPercentage){

		log("ShowNativeAd: " + cacheID);

		interstitalShow.Init();

		if(isNativeAdLoaded(cacheID)){

			View adView = FBCustomAdView.getAdView(_nativeAdMap.get(cacheID),outerColor,frameWidthPercentage);

			interstitalShow.ShowInterstitialAd(adView,cacheID);
		}
	}

	/**
	 * Returns false for an unknown ID, including one whose creation is still posted to the UI
	 * thread.
	 */
	private boolean isNativeAdLoaded(final String cacheID){

		boolean result = false;

		NativeAd ad = _nativeAdMap.get(cacheID);
		if(ad != null){

			result =  ad.isAdLoaded();
		}

		log("isNativeAdLoaded: " + result);

		return result;
	}

	// VideoAd

	private void LoadVideoAd(final  String cacheID){

		// The initialise message is sent as soon as creation is posted, not when loading ends;
		// loaded is reported later by onAdLoaded. Once the entry exists, later calls send nothing.
		log("LoadVideoAd - " + cacheID);

		// The map entry is only added inside the posted runnable, so it appears some time after
		// this check and is checked again there.
		if(!_videoAdMap.containsKey(cacheID)){

			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				public void run() {
					if(_videoAdMap.containsKey(cacheID)) return;
					RewardedVideoAd rewardVideoAd = new RewardedVideoAd(
							UnityPlayer.currentActivity, cacheID);
					rewardVideoAd.setAdListener(FacebookAdsNativeBridge.this);
					rewardVideoAd.loadAd();
					_videoAdMap.put(cacheID,rewardVideoAd);
				}
			});

			UnityPlayer.UnitySendMessage(FACEBOOKADS_CALLBACK_RECEIVER_NAME, CALLBACK_onRewardedVideoInitialise, cacheID);
		}	
	
		log("Finished Init");
	}

	/**
	 * An absent or unloaded video is silently ignored; playback is then reported through
	 * onLoggingImpression and the rewarded video callbacks.
	 */
	private void ShowVideoAd(final String cacheID){

		log("ShowVideoAd: " + cacheID);
		
		RewardedVideoAd videoAd = _videoAdMap.get(cacheID);

		if(videoAd!=null){
			if(videoAd.isAdLoaded()){
				videoAd.show();
			}
		}
	}

	/**
	 * The closed message is sent even when no entry existed.
	 */
	private void disposeAd(final String  cacheID){
		log("disposeAd: " + cacheID);
		NativeAd ad = _nativeAdMap.remove(cacheID);
		if(ad!=null) ad.destroy();
		UnityPlayer.UnitySendMessage(FACEBOOKADS_CALLBACK_RECEIVER_NAME, CALLBACK_onNativeAdClosed, cacheID);
	}

	/**
	 * Unlike disposeAd this sends no message; an unknown or empty ID is ignored.
	 */
	private void disposeVideoAd(final String  cacheID){
		log("disposeVideoAd: " + cacheID);
		RewardedVideoAd videoAd = _videoAdMap.get(cacheID);
		if(videoAd!=null){
            videoAd.destroy();
            _videoAdMap.remove(cacheID);
        }
	}

	private boolean IsVideoLoaded(String cacheID){

		boolean result = false;

		RewardedVideoAd videoAd = _videoAdMap.get(cacheID);

		if(videoAd!=null){

			if(videoAd.isAdLoaded()){

				result = true;
			}
		}
		log("IsVideoLoaded: " + result);
		return result;
	}

	@Override
	public void onInterstitialClosed(String adIdentifier) {
		// The native ad is destroyed here, so the same cacheID must be loaded again before the
		// next ShowNativeAd.
		log("onInterstitialClosed");
		// disposeAd sends the close message.
		disposeAd(adIdentifier);	
	}

	@Override
	public void onInterstitialShown(String adIdentifier) {
		log("onInterstitialShown");
		UnityPlayer.UnitySendMessage(FACEBOOKADS_CALLBACK_RECEIVER_NAME, CALLBACK_onNativeAdShown, adIdentifier);
	}

	@Override
	public void onAdLoaded(Ad ad)
	{
		// Both ad kinds share this listener; the type test picks which message Unity gets.
		if(ad instanceof NativeAd){
			log("onNativeAdLoaded: " + ad.getPlacementId());
			UnityPlayer.UnitySendMessage(FACEBOOKADS_CALLBACK_RECEIVER_NAME, CALLBACK_onNativeAdLoaded, ad.getPlacementId());
		}else if(ad instanceof RewardedVideoAd){
			log("onVideoAdLoaded: " + ad.getPlacementId());
			UnityPlayer.UnitySendMessage(FACEBOOKADS_CALLBACK_RECEIVER_NAME,CALLBACK_onRewardedVideoDidLoad,ad.getPlacementId());
		}else{
			logError("onAdLoaded called with unhandled Ad type: " + ad.getClass());
		}
	}

	@Override
	public void onMediaDownloaded(Ad ad) {
		log("onMediaDownloaded");
	}

	@Override
	public void onAdClicked(Ad ad) {

		if(ad instanceof NativeAd){
			log("onNativeAdClicked");			
			// The interstitial is closed before the click is reported to Unity.
			interstitalShow.CloseInterstitalAd();
			UnityPlayer.UnitySendMessage(FACEBOOKADS_CALLBACK_RECEIVER_NAME, CALLBACK_onNativeAdClicked, ad.getPlacementId());
			
		}else if(ad instanceof RewardedVideoAd){
			log("onVideoAdClicked");
			UnityPlayer.UnitySendMessage(FACEBOOKADS_CALLBACK_RECEIVER_NAME,CALLBACK_onRewardedVideoClicked,ad.getPlacementId());	
		}else{
		 logError("onAdClicked called with unhandled Ad type: " + ad.getClass());
		}
	}

	
	@Override
	public void onLoggingImpression(Ad ad) {
		if(ad instanceof NativeAd){
			log("onNativeLoggedImpression");
			UnityPlayer.UnitySendMessage(FACEBOOKADS_CALLBACK_RECEIVER_NAME, CALLBACK_onLoggedImpression, ad.getPlacementId());
		
		}else if(ad instanceof RewardedVideoAd){
			log("onVideoLoggedImpression");
			_currentPlayingVideo = (RewardedVideoAd)ad;
			UnityPlayer.UnitySendMessage(FACEBOOKADS_CALLBACK_RECEIVER_NAME,CALLBACK_onRewardedVideoStarted,ad.getPlacementId());
		}else{
			logError("onLoggingImpression called with unhandled Ad type: " + ad.getClass());
		}
	}

	@Override
	public void onError(Ad ad, AdError adError) {

		boolean requestError = false;

		// These codes are reported as cache errors carrying only the placement ID; any other code
		// sends the full text. Example: code 1001 on native placement "p" sends "p" to the
		// cache-error method, while code 3001 sends "p|3001 - text" to the error method.
		if(adError.getErrorCode() == 1000
				|| adError.getErrorCode() == 1001
				|| adError.getErrorCode() == 1002
				|| adError.getErrorCode() == 1011
				|| adError.getErrorCode() == 1203
				|| adError.getErrorCode() == 2000
				|| adError.getErrorCode() == 2001)
		{
			requestError = true;
		}

		// The video error message omits the "placement|" prefix and sends only "code - message".
		String msg = ad.getPlacementId() + "|"+ adError.getErrorCode() + " - " + adError.getErrorMessage();

		if(ad instanceof NativeAd){

			logError("onNativeError: " + msg);

			if(requestError){

				UnityPlayer.UnitySendMessage(FACEBOOKADS_CALLBACK_RECEIVER_NAME, CALLBACK_onNativeAdCacheError, ad.getPlacementId());

			}else{

				UnityPlayer.UnitySendMessage(FACEBOOKADS_CALLBACK_RECEIVER_NAME, CALLBACK_onNativeAdError, msg);
			}

			// Destroying and removing the failed entry lets a later loadNativeAd create a fresh ad
			// for this placement.
			((NativeAd)ad).destroy();
			_nativeAdMap.remove(ad.getPlacementId());
		
		}else if(ad instanceof RewardedVideoAd){

			logError("onVideoError: " + msg);

			if(requestError){
				UnityPlayer.UnitySendMessage(FACEBOOKADS_CALLBACK_RECEIVER_NAME, CALLBACK_onVideoAdCacheError, ad.getPlacementId());
			}else{
				UnityPlayer.UnitySendMessage(FACEBOOKADS_CALLBACK_RECEIVER_NAME, CALLBACK_onVideoAdError, adError.getErrorCode() + " - " + adError.getErrorMessage());
				// A request error leaves the current video in place; either way the failed entry
				// is destroyed and removed, so a later LoadVideoAd creates a fresh ad.
				_currentPlayingVideo = null;
			}
			disposeVideoAd(ad.getPlacementId());
		}else{
			logError("onError called with unhandled Ad type: " + ad.getClass());
		}
	}

	@Override
	public void onRewardedVideoCompleted() {
		log("onRewardedVideoCompleted");
		// Stays empty when no impression was logged, so Unity receives "" as the payload.
		String placementid = "";
		if(this._currentPlayingVideo!=null){
			placementid = 	this._currentPlayingVideo.getPlacementId();
		}
		UnityPlayer.UnitySendMessage(FACEBOOKADS_CALLBACK_RECEIVER_NAME,CALLBACK_onRewardedVideoCompleted,placementid);
	}

	@Override
	public void onRewardedVideoClosed() {
		log("onRewardedVideoClosed");
		String placementid = "";
		if(this._currentPlayingVideo!=null){
			placementid = 	this._currentPlayingVideo.getPlacementId();
		}
		// Disposal runs before the message; with an empty ID disposeVideoAd finds nothing and the
		// map is left unchanged.
		disposeVideoAd(placementid);
		UnityPlayer.UnitySendMessage(FACEBOOKADS_CALLBACK_RECEIVER_NAME,CALLBACK_onRewardedVideoClosed,placementid);
		_currentPlayingVideo = null;
	}

	/**
	 * When _logging is false every call still writes one info line, "Disabled", in place of s.
	 */
	private void log(String s){

		if(_logging){
			Log.i(logTag,"[FacebookAdsBridge] " + s);
		}
		else{
			Log.i(logTag,"[FacebookAdsBridge] " + "Disabled");
		}
	}

	/**
	 * Error level is used only when logging is on; otherwise this writes the same info line as
	 * log.
	 */
	private void logError(String s){

		if(_logging){
			Log.e(logTag,"[FacebookAdsBridge] - " + s);
		}
		else{
			Log.i(logTag,"[FacebookAdsBridge] " + "Disabled");
		}
	}
}
