/*
 * Forwards analytics calls from Unity to FlurryAgent through static methods, most of which post
 * their work to the Unity activity's UI thread with runOnUiThread. The activity is read lazily
 * from UnityPlayer.currentActivity and cached in a field that the posted runnables read, so each
 * method calls getUnityActivity before posting. startSession initializes the agent, opens a
 * session and then raises the initialized flag. The parameterized event methods turn a JSON object
 * string into a string map through mapFromJSON. The log helper writes to logcat only while
 * debugLogsEnabled is set.
 */
package com.draderel.flurryanalytics;

import android.app.Activity;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FlurryAnalyticsBridge 
{
    private static Activity _unityActivity;
    /**
     * Volatile because startSession's runnable writes it on the UI thread while getInitialized may
     * read it from any thread; it turns true only after init and onStartSession have run, not when
     * startSession returns.
     */
    private static volatile boolean _initialized;

    public static boolean debugLogsEnabled = false;
    
    public static Activity getUnityActivity() 
	{
    	// The first non-null activity is cached for good; while UnityPlayer.currentActivity is
    	// still null, null is returned, the next call tries again, and the caller's runOnUiThread
    	// on null throws NullPointerException.
    	if (_unityActivity == null)
    	{
    		_unityActivity = UnityPlayer.currentActivity;
    	}
        return _unityActivity;
    }

    public static boolean getInitialized()
    {
    	return _initialized;
    }

    public static void startSession(final String apiKey)
    {
		log("startSession");
    	getUnityActivity().runOnUiThread(new Runnable() {
    		public void run() {
    			// Reads the cached field rather than a parameter; getUnityActivity set it on the
    			// calling thread just before this runnable was posted.
    			FlurryAgent.init(_unityActivity, apiKey);
        		FlurryAgent.onStartSession(_unityActivity);
        		_initialized = true;
    		}
    	});

    }
    
    public static void endSession()
    {
		log("endSession");
    	getUnityActivity().runOnUiThread(new Runnable() {
    		public void run() {
    			FlurryAgent.onEndSession(_unityActivity);
    		}
    	});
    }

    public static void logEvent(final String eventName)
    {
		log("logEvent: " + eventName);
    	getUnityActivity().runOnUiThread(new Runnable() {
    		public void run() {
    			FlurryAgent.logEvent(eventName);
    		}
    	});
    }

    public static void logEventWithParams(final String eventName, final String jsonParams)
    {
		log("logEventWithParams");
    	getUnityActivity().runOnUiThread(new Runnable() {
    		public void run() {
    			// The JSON is parsed on the UI thread; null, empty or unparsable input gives a
    			// null map here.
    			FlurryAgent.logEvent(eventName, mapFromJSON(jsonParams));
    		}
    	});
    }
    
    public static void logTimedEvent(final String eventName)
    {
		log("logTimedEvent: " + eventName);
    	getUnityActivity().runOnUiThread(new Runnable() {
    		public void run() {
    			FlurryAgent.logEvent(eventName, true);
    		}
    	});
    }
    
    public static void logTimedEventWithParams(final String eventName, final String jsonParams)
    {
		log("logEventWithParams");
    	getUnityActivity().runOnUiThread(new Runnable() {
    		public void run() {
    			FlurryAgent.logEvent(eventName, mapFromJSON(jsonParams), true);
    		}
    	});
    }
    
    public static void endTimedEvent(final String eventName)
    {
		log("endTimedEvent: " + eventName);
    	getUnityActivity().runOnUiThread(new Runnable() {
    		public void run() {
    			FlurryAgent.endTimedEvent(eventName);
    		}
    	});
    }
    
    public static void onError(final String errorId, final String message, final String errorClass)
    {
		log("onError: " + message);
    	getUnityActivity().runOnUiThread(new Runnable() {
    		public void run() {
    			FlurryAgent.onError(errorId, message, errorClass);
    		}
    	});
    }
    
    public static void onPageView()
    {
		log("onPageView");
    	getUnityActivity().runOnUiThread(new Runnable() {
    		public void run() {
    			FlurryAgent.onPageView();
    		}
    	});
    }
    
    public static void setUserId(final String userId)
    {
		log("setUserId: " + userId);
    	getUnityActivity().runOnUiThread(new Runnable() {
    		public void run() {
    			FlurryAgent.setUserId(userId);
    		}
    	});
    }
    
    public static void setAge(final int age)
    {
		log("setAge: " + age);
    	getUnityActivity().runOnUiThread(new Runnable() {
    		public void run() {
    			FlurryAgent.setAge(age);
    		}
    	});
    }
    
    public static void setGender(final int gender)
    {
		log("setGender: " + gender);
    	getUnityActivity().runOnUiThread(new Runnable() {
    		public void run() {

    			// 0 and 1 pass through unchanged, and any other int, such as 5 or -2, becomes byte
    			// -1.
    			switch(gender)
    			{
    			case 0: FlurryAgent.setGender((byte) 0); break;
    			case 1: FlurryAgent.setGender((byte) 1); break;
    			default: FlurryAgent.setGender((byte) -1); break;
    			}
    		}
    	});
    }

    public static void setContinueSessionMillis(final long milliseconds)
    {
		log("setContinueSessionMillis");
    	getUnityActivity().runOnUiThread(new Runnable() {
    		public void run() {
    			FlurryAgent.setContinueSessionMillis(milliseconds);
    		}
    	});
    }
    
    public static void setCaptureUncaughtExceptions(boolean value)
    {
    	// Unlike the other setters, this runs at once on the calling thread instead of being
    	// posted.
    	FlurryAgent.setCaptureUncaughtExceptions(value);
    }
    
    public static void setDebugLogsEnabled(boolean value)
    {
    	// One switch drives both this class's logcat messages and the agent's own logging.
    	debugLogsEnabled = value;
    	FlurryAgent.setLogEnabled(value);
    }
    
    private static Map<String, String> mapFromJSON(String json)
    {
    	Map<String, String>  map = null;

    	// Null or "" returns null before any map is built, the same result as a parse failure.
    	if (json == null || json.length() == 0)
    	{
    		return null;
    	}
    	
	    map = new HashMap<String, String>();
	    JSONObject jObject;
	    
	    try {
	    	jObject = new JSONObject(json);
	    } catch (JSONException e) {
			log("Failed to parse paramters as JSON");
	    	return null;
	    }
	    
	    Iterator<?> iter = jObject.keys();
	    while (iter.hasNext()) {
	        // org.json hands back a raw Iterator, so each key is cast to String.
	        String key = (String)iter.next();
	        try {
	            // getString coerces non-string values, so {"level":3} stores "3"; if one key
	            // fails, it is logged and skipped while the rest are kept.
	            String value = jObject.getString(key);
	            map.put(key, value);
	        } catch (JSONException e) {
				log("Failed to extract userInfo paramter for key: " + key + ", error: " +  e.getMessage());
	        }
	    }
	    
	    return map;
    }

	private static void log(String msg)
	{
		if (debugLogsEnabled)
		{
			Log.i("FlurryAnalytics", msg);
		}
	}

}
