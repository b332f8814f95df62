/*
 * Connects Unity to Flurry interstitial ads. Unity calls initialize, then fetchAd for each ad
 * space, polls isReady, and calls displayAd. Flurry reports events through the listener methods,
 * and each one is forwarded to a named Unity receiver. A synchronized map of ad space name to
 * interstitial is shared between the calling thread and the UI thread. initialize must run first,
 * because fetchAd, isReady and displayAd do nothing while _initialized is false.
 */
package com.draderel.flurryads;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdInterstitial;
import com.flurry.android.ads.FlurryAdInterstitialListener;
import com.flurry.android.ads.FlurryAdTargeting;
import com.draderel.flurryanalytics.FlurryAnalyticsBridge;
import com.draderel.unityutilities.UnityPluginActivity;
import com.unity3d.player.UnityPlayer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FlurryAdsBridge implements FlurryAdInterstitialListener
{
	/**
	 * Name of the Unity GameObject that gets every callback; the CALLBACK_ constants below are the
	 * method names invoked on it.
	 */
	private static final String FLURRY_ADS_BRIDGE_CALLBACK_RECEIVER_NAME = "FlurryAdsBridgeReceiver";
	private static final String TAG = "FlurryAds";
	private static final String CALLBACK_onInitFinished = "callback_onInitFinished";
	private static final String CALLBACK_onDisplay = "callback_onDisplay";
	private static final String CALLBACK_onClose = "callback_onClose";
	private static final String CALLBACK_onApplicationExit = "callback_onAppExit";
	private static final String CALLBACK_onClicked = "callback_onClicked";
	private static final String CALLBACK_onVideoCompleted = "callback_onVideoCompleted";
	private static final String CALLBACK_onError = "callback_onError";
	private static final String CALLBACK_onFetched = "callback_onFetched";
	private static final String CALLBACK_onRendered = "callback_onRendered";
	/**
	 * Static, so setDebugLogsEnabled on any instance switches logging for all instances and for
	 * the static log helper.
	 */
	public static boolean DEBUG = false;
	
    private static Activity _activity;
	
	/**
	 * Caches UnityPlayer.currentActivity on first use and does not refresh it afterwards; the
	 * constructor overwrites the cache.
	 */
	public static Activity getUnityActivity()
	{
		if (_activity == null) {
			_activity = UnityPlayer.currentActivity;
		}
		return _activity;
	}
	
	public void setDebugLogsEnabled(boolean value) {
		DEBUG = value;
	}
	
	// Fetched on Unity's thread and displayed on the UI thread.
	Map<String,FlurryAdInterstitial> _adSpaces = Collections.synchronizedMap(new HashMap<String,FlurryAdInterstitial>());
	
	/**
	 * Set on each interstitial in fetchAd, so call setLocation or setEnableTestAds before
	 * fetching.
	 */
	private FlurryAdTargeting _FlurryAdTargeting = new FlurryAdTargeting();
	
	/**
	 * Full-screen container that prepLayout creates and attaches on the UI thread the first time
	 * displayAd runs.
	 */
	protected RelativeLayout _layout;
	
	/**
	 * Copies the analytics bridge state at the moment initialize runs, and stays false until then.
	 */
	boolean _initialized = false;
	
	private FlurryAdsBridge ()
	{
       _activity = UnityPlayer.currentActivity;
		log("Instance created");
	}

	public void initialize()
	{
		log("init");
		_initialized = FlurryAnalyticsBridge.getInitialized();
		if (!_initialized) {
			Log.i(TAG, "Please initialize FlurryAnalytics before FlurryAds");
		}
		// Unity always receives onInitFinished, with "true" or "false", even when initialization
		// fails.
		onInitFinished(_initialized);
	}
 
	public void onInitFinished(boolean success) {
		log ( "onInitFinished: " + success );
		UnityPlayer.UnitySendMessage(FLURRY_ADS_BRIDGE_CALLBACK_RECEIVER_NAME, CALLBACK_onInitFinished, "" + success);
	}

	public void fetchAd(String adSpace)
	{
		// A null or empty ad space name, or a call before a successful initialize, is ignored with
		// no callback to Unity.
		if(_initialized && adSpace != null && !adSpace.isEmpty())
		{
			// Every fetch replaces the interstitial stored under that name, so an ad that was
			// already ready there is dropped.
			if (_adSpaces.containsKey(adSpace)) {
				_adSpaces.remove(adSpace);
			}
			_adSpaces.put(adSpace, new FlurryAdInterstitial(getUnityActivity(), adSpace));
			
			FlurryAdInterstitial currentAdSpace = _adSpaces.get(adSpace);
			
			if (currentAdSpace != null) {
				// The listener is attached before fetchAd so that onFetched and onError for this
				// fetch reach this bridge.
				currentAdSpace.setListener(this);
				currentAdSpace.setTargeting(_FlurryAdTargeting);
				
				log("fetchAdsForSpace");
				
				currentAdSpace.fetchAd();
			}
		}
	}

	public boolean isReady(String adSpace)
	{
		boolean _isReady = false;
		if(_initialized && adSpace != null && !adSpace.isEmpty())
		{
			FlurryAdInterstitial currentAdSpace = _adSpaces.get(adSpace);
			// An unknown ad space reports false rather than failing.
			if (_adSpaces.containsKey(adSpace) && currentAdSpace != null)
			{
				_isReady = currentAdSpace.isReady();
			}
			log("isAdReady " + _isReady);
		}
		return _isReady;
	}

	public void displayAd(final String adSpace)
	{
		if(_initialized && adSpace != null && !adSpace.isEmpty())
		{
			log("showAd");
			Activity activity = getUnityActivity();
			// Layout and display work must run on the UI thread, and the readiness check also runs
			// there, so it sees the map as it is at run time rather than when displayAd was
			// called.
			activity.runOnUiThread(new Runnable() {
				public void run()
				{
					if(_layout == null)
					{
						// Alignment 2 centers the layout both horizontally and vertically.
						FlurryAdsBridge.this.prepLayout(2);
					}
					
					FlurryAdInterstitial currentAdSpace = _adSpaces.get(adSpace);
					if (_adSpaces.containsKey(adSpace) && currentAdSpace != null && currentAdSpace.isReady())
					{
						currentAdSpace.displayAd();
					} else {
						// A missing or unready ad is reported through the error callback with a
						// fixed message, not with the ad space name.
						UnityPluginActivity.unitySendMessage(FLURRY_ADS_BRIDGE_CALLBACK_RECEIVER_NAME, CALLBACK_onError, "No ad ready");
					}
				}
			});
		}
	}
	
	public void setLocation(float latitude, float longitude)
	{
		log("setLocation");
		_FlurryAdTargeting.setLocation(latitude, longitude);
	}
	
	public void setEnableTestAds(boolean testAds)
	{
		log("SetTestAds");
		_FlurryAdTargeting.setEnableTestAds(testAds);
	}
	
	/**
	 * Creates the overlay once, or detaches it from its current parent, and then attaches it to
	 * the activity content. For example, alignment 0 gives CENTER_HORIZONTAL | BOTTOM, while any
	 * value outside 0 to 2 leaves the gravity at 0.
	 */
	protected void prepLayout(int alignment)
	{
		if(_layout == null)
		{
			_layout = new RelativeLayout(getUnityActivity());
		}
		else
		{
			// The layout has to be detached first, because adding a view that already has a parent
			// throws IllegalStateException in addContentView below.
			FrameLayout parentView = (FrameLayout) _layout.getParent();
			if (parentView != null)
			{
			parentView.removeView(_layout);
			}
		}
		getUnityActivity().addContentView(_layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
 
		int gravity = 0;
		switch (alignment)
		{
		case 0:
			gravity = Gravity.CENTER_HORIZONTAL;
			gravity |= Gravity.BOTTOM;
			break;
		case 1:
			gravity = Gravity.CENTER_HORIZONTAL;
			gravity |= Gravity.TOP;
			break;
		case 2:
			gravity = Gravity.CENTER_HORIZONTAL;
			gravity |= Gravity.CENTER_VERTICAL;
			break;
		}
		_layout.setGravity(gravity);
	}

	@Override
	public void onFetched(FlurryAdInterstitial flurryAdInterstitial)
	{
		log("onFetched");
		// Lifecycle callbacks send the ad space name so that Unity can tell which interstitial the
		// event belongs to.
		UnityPluginActivity.unitySendMessage(FLURRY_ADS_BRIDGE_CALLBACK_RECEIVER_NAME, CALLBACK_onFetched, flurryAdInterstitial.getAdSpace());
	}

	@Override
	public void onRendered(FlurryAdInterstitial flurryAdInterstitial)
	{
		log("onRendered");
		UnityPluginActivity.unitySendMessage(FLURRY_ADS_BRIDGE_CALLBACK_RECEIVER_NAME, CALLBACK_onRendered, flurryAdInterstitial.getAdSpace());
	}

	@Override
	public void onDisplay(FlurryAdInterstitial flurryAdInterstitial)
	{
		log("onDisplay");
		UnityPluginActivity.unitySendMessage(FLURRY_ADS_BRIDGE_CALLBACK_RECEIVER_NAME, CALLBACK_onDisplay, flurryAdInterstitial.getAdSpace());
	}

	@Override
	public void onClose(FlurryAdInterstitial flurryAdInterstitial)
	{
		log("onClose");
		UnityPluginActivity.unitySendMessage(FLURRY_ADS_BRIDGE_CALLBACK_RECEIVER_NAME, CALLBACK_onClose, flurryAdInterstitial.getAdSpace());
	}

	@Override
	public void onAppExit(FlurryAdInterstitial flurryAdInterstitial)
	{
		log("onApplicationExit");
		UnityPluginActivity.unitySendMessage(FLURRY_ADS_BRIDGE_CALLBACK_RECEIVER_NAME, CALLBACK_onApplicationExit, flurryAdInterstitial.getAdSpace());
	}

	@Override
	public void onClicked(FlurryAdInterstitial flurryAdInterstitial)
	{
		log("onAdClicked");
		UnityPluginActivity.unitySendMessage(FLURRY_ADS_BRIDGE_CALLBACK_RECEIVER_NAME, CALLBACK_onClicked, flurryAdInterstitial.getAdSpace());
	}

	@Override
	public void onVideoCompleted(FlurryAdInterstitial flurryAdInterstitial)
	{
		log("onVideoCompleted");
		UnityPluginActivity.unitySendMessage(FLURRY_ADS_BRIDGE_CALLBACK_RECEIVER_NAME, CALLBACK_onVideoCompleted, flurryAdInterstitial.getAdSpace());
	}

	@Override
	public void onError(FlurryAdInterstitial flurryAdInterstitial, FlurryAdErrorType flurryAdErrorType, int code)
	{
		log("onError");
		// Unlike the other callbacks, this one sends the error type name followed directly by the
		// numeric code, with no separator and no ad space name.
		UnityPluginActivity.unitySendMessage(FLURRY_ADS_BRIDGE_CALLBACK_RECEIVER_NAME, CALLBACK_onError, flurryAdErrorType.toString() + code);
	}
	
	/**
	* Logs a message when debug logging is enabled.
	*/
	private static void log(String msg) {
		if (DEBUG) {
			Log.i(TAG, msg);
		}
	}
}
