/*
 * Connects a Unity game to the Facebook Android SDK session. Calls from Unity create and open the
 * active Session, request permissions, show web dialogs and run Graph requests, and each result
 * goes back to Unity as a JSON string sent with unitySendMessage to the game object named in init.
 * init must succeed first: it registers this plugin with the current UnityPluginActivity so
 * activity results reach the session, builds and activates the session, and stores the permissions
 * and audience that openForRead uses. SDK work is posted to the UI thread, so a true return only
 * means the work was queued. Caller cookies are echoed in payloads so Unity can match replies.
 */
package com.draderel.unityplugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.LoggingBehavior;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphObjectList;
import com.facebook.widget.WebDialog;
import com.draderel.unityutilities.BaseUnityPlugin;
import com.draderel.unityutilities.JSONUtils;
import com.draderel.unityutilities.UnityPluginActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookSession extends BaseUnityPlugin
{

	/**
	 * Adapter that routes every SDK session status change to onStatusCallback; the single instance
	 * in _statusCallback is both added to the session in init and set on the open request.
	 */
	private class SessionStatusCallback implements Session.StatusCallback
	{
		
		@Override
		public void call(Session session, SessionState state, Exception exception) 
		{		
			onStatusCallback(session, state, exception);
		}
	}
	
	/**
	 * Posted to the UI thread to build and show a web dialog, and also acts as that dialog's
	 * completion listener so the stored cookie travels with the result.
	 */
	private class WebDialogRunnable implements Runnable, WebDialog.OnCompleteListener
	{
		private Context _context = null;
		private String _action = null;
		private Bundle _params = null;
		/**
		 * Echoed back to Unity in the completion payload; zero means no reply is sent.
		 */
		private int _cookie = 0;
		
		public WebDialogRunnable(Context context, String action, Bundle params, int cookie)
		{
			_action = action;
			_params = params;
			_context = context;
			_cookie = cookie;
		}

		public void run()
		{
			// The active session is read when run executes on the UI thread, not when the runnable
			// was queued.
			WebDialog dialog = new WebDialog.Builder(_context, Session.getActiveSession(), _action, _params).setOnCompleteListener(this).build();
			// Passing FLAG_FULLSCREEN as both value and mask sets only that flag, so the dialog
			// window covers the status bar.
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);					
			dialog.show();					
		}

		public void onComplete(Bundle values, FacebookException error) {
			// Fires for success, error and cancel alike; onDialogComplete sorts them out.
			onDialogComplete(values,error, _cookie);
		}
		
	}

	private static final String TAG = "FacebookSession";	

	/**
	 * Method names that unitySendMessage invokes on the callback game object.
	 */
	private static final String UNITY_MESSAGE_STATE_CHANGED = "OnFacebookSessionStateChanged";
	private static final String UNITY_MESSAGE_DIALOG_COMPLETE = "OnFacebookSessionDialogComplete";
	private static final String UNITY_MESSAGE_REQUEST_COMPLETE = "OnFacebookSessionRequestComplete";

	/**
	 * Fixed cookie from init, sent with every state-change message regardless of which call caused
	 * the change.
	 */
	private int _statusCallbackCookie = 0;
	/**
	 * Stays null until init succeeds; while null, the three on* callbacks send nothing to Unity.
	 */
	private String _callbackGameObjectName = null;
	private Session.StatusCallback _statusCallback = new SessionStatusCallback();
	/**
	 * Compared against android.util.Log priorities: a message is logged only if its priority is at
	 * least this level, e.g. WARN (5) lets ERROR (6) through but not VERBOSE (2).
	 */
	private int _logLevel = Log.WARN;
	/**
	 * Set by init and passed unchanged to the open request in openForRead.
	 */
	private List<String> _permissions = null;
	private SessionDefaultAudience _defaultAudience = SessionDefaultAudience.NONE;

	/**
	 * Receives results because init registered this plugin with addPlugin; the session gets them
	 * so it can finish a login or permission flow it started through an activity.
	 */
	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) 
	{	
		if (_logLevel <= Log.VERBOSE) Log.v(TAG, "onActivityResult");

		super.onActivityResult(activity, requestCode, resultCode, data);

		Session session = Session.getActiveSession();
		if (session != null)
		{
			// forward the activity result to the active session
			session.onActivityResult(activity, requestCode, resultCode, data);					
		}
	}
	
	/**
	 * Applies the new level to the SDK logging behaviours at once, not only on the next init.
	 */
	public void setLoggingLevel(int level)
	{
		_logLevel = level;		
		refreshFacebookSDKLoggingSettings();
	}

	/**
	 * Returns false only when no UnityPluginActivity is current, and then stores nothing. Each
	 * successful call builds a new session on the application context and replaces the active one.
	 * Permissions are a comma-separated string: "email,user_likes" becomes ["email","user_likes"],
	 * an empty string becomes an empty list, and null stays null.
	 */
	public boolean init(String permissions, String defaultAudience, String callbackGameObjectName, int statusCallbackCookie)
	{
		boolean result = true;

		refreshFacebookSDKLoggingSettings();

		if (_logLevel <= Log.VERBOSE) Log.v(TAG, "init(permissions = \"" + permissions + "\", callbackGameObjectName = \"" + callbackGameObjectName + "\", statusCallbackCookie = " + statusCallbackCookie + ")");

		UnityPluginActivity pluginActivity = UnityPluginActivity.getCurrent();

		if (pluginActivity != null)
		{
			_callbackGameObjectName = callbackGameObjectName;
			_statusCallbackCookie = statusCallbackCookie;
			// Registered before the session exists so later login activity results can be
			// forwarded to it.
			pluginActivity.addPlugin(this);

			if (_logLevel <= Log.VERBOSE) Log.v(TAG, "init: Building new session and setting it as active (doesn't open until openForRead is called)");

			Context context = pluginActivity.getApplicationContext();
			Session.Builder builder = new Session.Builder(context);
			Session session = builder.build();
			
			// Added to the session itself, so state changes after opening, such as closes, also
			// reach Unity.
			session.addCallback(_statusCallback);
			Session.setActiveSession(session);

			// Arrays.asList gives a fixed-size list backed by the split array.
			_permissions = permissions != null? Arrays.asList(TextUtils.split(permissions, ",")) : null;

			_defaultAudience = parseDefaultAudience(defaultAudience);
		}	
		else 
		{
			if (_logLevel <= Log.ASSERT) Log.wtf(TAG, "init error: No current UnityPluginActivity");
			result = false;
		}

		return result;
	}

	/**
	 * Needs init to have run. The open request is built on the calling thread from the stored
	 * permissions and audience, then opened on the UI thread. A true return means queued; failures
	 * there are reported to Unity as a state-change message carrying the exception.
	 */
	public boolean openForRead()
	{
		boolean result = true;

		if (_logLevel <= Log.VERBOSE) Log.v(TAG, "openForRead()");

		UnityPluginActivity pluginActivity = UnityPluginActivity.getCurrent();
		if (pluginActivity != null)
		{						
			Session session = Session.getActiveSession();
			if (session != null)
			{
				final Session.OpenRequest request = new Session.OpenRequest(pluginActivity)
						.setCallback(_statusCallback)
						.setPermissions(_permissions)
						.setDefaultAudience(_defaultAudience)
						.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);

				pluginActivity.runOnUiThread(new Runnable()
				{
					public void run()
					{
						// Re-read at run time, so a session replaced by a later init in between is
						// the one opened.
						Session session = Session.getActiveSession();
						try
						{
							session.openForRead(request);
						}
						catch(Exception e)
						{
							if (_logLevel <= Log.ERROR) Log.e(TAG, "openForRead error: " + e);
							if (_statusCallback != null)
							{
								// Reuses the normal state-change path so Unity sees the error with
								// the session's current state.
								_statusCallback.call(session, session.getState(), e);											
							}					
						}
					}
				});
			}
			else 
			{
				if (_logLevel <= Log.ERROR) Log.e(TAG, "openForRead error: No session, init must be called first");
				result = false;
			}
		}
		else 
		{
			if (_logLevel <= Log.ASSERT) Log.wtf(TAG, "openForRead error: No current UnityPluginActivity");
			result = false;
		}
		
		return result;
	}

	/**
	 * With clearToken true the cached token is also cleared, so the next open must log in again;
	 * without an active session nothing happens.
	 */
	public void close(boolean clearToken)
	{		
		if (_logLevel <= Log.VERBOSE) Log.v(TAG, "close(clearToken=" + clearToken + ")");

		Session session = Session.getActiveSession();
		if (session != null)
		{
			if( clearToken ){
			session.closeAndClearTokenInformation();
			}
			else {
			    session.close();
			}
		}

	}

	/**
	 * Empty string when there is no session; otherwise the SessionState enum name.
	 */
	public String getState()
	{
		String result = "";

		Session session = Session.getActiveSession();
		if (session != null)
		{
			result = session.getState().toString();
		}

		return result;
	}	

	/**
	 * Never returns null: "" stands for both no session and no token.
	 */
	public String getAccessToken()
	{
		String result = null;

		Session session = Session.getActiveSession();
		if (session != null)
		{
			result = session.getAccessToken();
		}

		if (result == null)
		{
			result = "";
		}

		return result;
	}	

	/**
	 * Returns -1 without a session. Integer division truncates, e.g. 1500000000999 ms gives
	 * 1500000000 s.
	 */
	public long getExpirationDate()
	{
		long result = -1;

		Session session = Session.getActiveSession();
		if (session != null)
		{
			Date date = session.getExpirationDate();

			// milliseconds to seconds since 1970
			result = date.getTime() / 1000;
		}

		return result;
	}

	/**
	 * Comma-joined, the same format init and the request methods accept.
	 */
	public String getPermissions()
	{
		String result = "";

		Session session = Session.getActiveSession();
		if (session != null)
		{
			List<String> permissions = session.getPermissions();
		    result = TextUtils.join(",", permissions);
		}

		return result;
	}

	/**
	 * Same comma-separated format as init. A true return means queued; exceptions thrown on the UI
	 * thread are only logged, unlike openForRead, so Unity gets no error message for them.
	 */
	public boolean requestNewReadPermissions(String permissions)
	{
		boolean result = true;

		if (_logLevel <= Log.VERBOSE) Log.v(TAG, "requestNewReadPermissions(permissions = \"" + permissions + "\")");

		UnityPluginActivity pluginActivity = UnityPluginActivity.getCurrent();
		if (pluginActivity != null)
		{						
			Session session = Session.getActiveSession();
			if (session != null)
			{
				List<String> permissionsList = null;
				if (permissions != null)
				{
				    permissionsList = Arrays.asList(TextUtils.split(permissions, ","));
				}
				final Session.NewPermissionsRequest request = new Session.NewPermissionsRequest(pluginActivity, permissionsList);
				request.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);

				pluginActivity.runOnUiThread(new Runnable()
				{
					public void run()
					{
						try
						{
							// Looked up again at run time rather than captured from the check
							// above.
							Session.getActiveSession().requestNewReadPermissions(request);
						}
						catch(Exception e)
						{
							if (_logLevel <= Log.ERROR) Log.e(TAG, "requestNewReadPermissions error: " + e);
						}
					}
				});
			}
			else 
			{
				if (_logLevel <= Log.ERROR) Log.e(TAG, "requestNewReadPermissions error: No session, init must be called first");
				result = false;
			}
		}
		else 
		{
			if (_logLevel <= Log.ASSERT) Log.wtf(TAG, "requestNewReadPermissions error: No current UnityPluginActivity");
			result = false;
		}

		return result;
	}

	/**
	 * The audience is parsed for this request only and does not change the stored _defaultAudience
	 * used by openForRead.
	 */
	public boolean requestNewPublishPermissions(String permissions, String defaultAudience)
	{
		boolean result = true;

		if (_logLevel <= Log.VERBOSE) Log.v(TAG, "requestNewPublishPermissions(permissions = \"" + permissions + "\")");

		UnityPluginActivity pluginActivity = UnityPluginActivity.getCurrent();
		if (pluginActivity != null)
		{						
			Session session = Session.getActiveSession();
			if (session != null)
			{
				List<String> permissionsList = null;
				if (permissions != null)
				{
				    permissionsList = Arrays.asList(TextUtils.split(permissions, ","));
				}

				SessionDefaultAudience audience = parseDefaultAudience(defaultAudience);

				final Session.NewPermissionsRequest request = new Session.NewPermissionsRequest(pluginActivity, permissionsList)
						.setDefaultAudience(audience)
						.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);

				pluginActivity.runOnUiThread(new Runnable()
				{
					public void run()
					{
						try
						{
							Session.getActiveSession().requestNewPublishPermissions(request);
						}
						catch(Exception e)
						{
							if (_logLevel <= Log.ERROR) Log.e(TAG, "requestNewPublishPermissions error: " + e);
						}
					}
				});
			}
			else 
			{
				if (_logLevel <= Log.ERROR) Log.e(TAG, "requestNewPublishPermissions error: No session, init must be called first");
				result = false;
			}
		}
		else 
		{
			if (_logLevel <= Log.ASSERT) Log.wtf(TAG, "requestNewPublishPermissions error: No current UnityPluginActivity");
			result = false;
		}

		return result;
	}

	/**
	 * Needs an opened session. JSON params are parsed before anything is queued, so malformed JSON
	 * returns false and no dialog appears; null JSON gives a null bundle. The dialog's outcome
	 * reaches Unity through onDialogComplete with the given cookie.
	 */
	public boolean showDialog( String action, final String paramsJSON, int cookie )
	{
		boolean result = false;

		if (_logLevel <= Log.VERBOSE) Log.v(TAG, "showDialog( action=" + action + ", paramsJSON=" + paramsJSON + ", cookie=" + cookie + " )");
		
		final Activity activity = UnityPluginActivity.getCurrent();
		if( activity != null ) {
			Session session = Session.getActiveSession();
			if (session != null && session.isOpened() )
			{
				Bundle params = null;
				if( paramsJSON != null ) {
					try {
						JSONObject jsonParams = new JSONObject( paramsJSON );
						params = JSONUtils.toBundle(jsonParams);
					} catch ( JSONException e) {
						e.printStackTrace();
						if( _logLevel <= Log.ERROR ) Log.e( TAG, "showDialog: Error parsing paramsJSON" );
						// Returns false with nothing queued.
						return result;
					}
				}
				activity.runOnUiThread(new WebDialogRunnable( activity, action, params, cookie));
				result = true;
			}
			else {
				if (_logLevel <= Log.ERROR) Log.e(TAG, "showDialog error: No opened session, init must be called first and the session must be opened");
				result = false;	
			}
		}
		else {
			if (_logLevel <= Log.ASSERT) Log.wtf(TAG, "showDialog error: No current UnityPluginActivity");
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Unlike the other calls, runs without an open session: an unopened or missing session is sent
	 * as null. With an opened session its token is added unless params already carry
	 * "access_token". httpMethod must match an HttpMethod constant name exactly, e.g. "GET" or
	 * "POST"; anything else makes valueOf throw out of this method before queueing.
	 */
	public boolean graphRequest( String graphPath, String paramsJSON, String httpMethod, final int cookie ) 
	{
		boolean result = false;

		if (_logLevel <= Log.VERBOSE) Log.v(TAG, "graphRequest( graphPath=" + graphPath + ", paramsJSON=" + paramsJSON + ", cookie=" + cookie + " )");
		
		final Activity activity = UnityPluginActivity.getCurrent();
		if( activity != null )
		{
			Bundle params = null;
			if( paramsJSON != null ) 
			{
				try 
				{
					JSONObject jsonParams = new JSONObject( paramsJSON );
					params = JSONUtils.toBundle(jsonParams);
				} 
				catch ( JSONException e) 
				{
					e.printStackTrace();
					if( _logLevel <= Log.ERROR ) Log.e( TAG, "graphRequest: Error parsing paramsJSON" );
					// Malformed JSON ends the call with false and no request sent.
					return result;
				}
			}

			Session session = Session.getActiveSession();
			if( session != null ) 
			{
				if (session.isOpened()) 
				{
					if( params == null )
					{
						params = new Bundle();
					}
					// A token supplied by the caller takes precedence over the session's own.
					if( !params.containsKey("access_token") )
					{
						params.putString("access_token", session.getAccessToken() );
					}
				}
				else 
				{
					// a session that isn't open is not passed to the request
					session = null;
				}
			}

			HttpMethod method = HttpMethod.valueOf(httpMethod);					

			Request request = new Request( session, graphPath, params, method, new Request.Callback() 
			{
				public void onCompleted(Response response) 
				{
					onRequestComplete( response, cookie );
				}
			});	
			
			executeRequestOnUIThread(activity, request);						
			
			result = true;
		}
		else 
		{
			if (_logLevel <= Log.ASSERT) Log.wtf(TAG, "graphRequest error: No current UnityPluginActivity");		
		}

		return result;
	}
	
	/**
	 * Posts the raw bytes as "picture" to the caller-chosen graph path, adding "caption" only when
	 * it is non-empty. Needs an opened session; true means queued, and the response goes to
	 * onRequestComplete with the cookie.
	 */
	public boolean uploadPhotoRequestWithImageData( byte[] imageData, String graphPath, String caption, final int cookie ){
		if( _logLevel <= Log.VERBOSE ) Log.v(TAG, "uploadPhotoRequest( imagedata=" + imageData + " ,cookie=" + cookie + " )");

		final Activity activity = UnityPluginActivity.getCurrent();
		if( activity != null )
		{
			Session session = Session.getActiveSession();
			if( session != null && session.isOpened() ) 
			{
				// The constructor argument is only an initial capacity hint.
				Bundle photoReqRequiredParams = new Bundle(3);
				photoReqRequiredParams.putByteArray("picture", imageData);

				if(caption != null && !caption.isEmpty()) {
					photoReqRequiredParams.putString("caption", caption);
				}

				Request request = new Request( session, graphPath, photoReqRequiredParams, HttpMethod.POST, new Request.Callback() 
				{
					public void onCompleted(Response response) 
					{
						onRequestComplete( response, cookie );
					}
				});
				executeRequestOnUIThread(activity, request);
			}
			else {
				if( _logLevel <= Log.ERROR ) Log.e( TAG, "uploadPhotoRequest error: No opened session, init must be called first and the session must be opened" );
				return false;
			}
		}
		else {
			if( _logLevel <= Log.ASSERT ) Log.wtf( TAG, "uploadPhotoRequest error: No current UnityPluginActivity" );
			return false;
		}
					
		return true;
	}

	/**
	 * Reads the whole file into memory and delegates to uploadPhotoRequestWithImageData, which
	 * checks the activity and session again. A missing or short-read file is logged and returns
	 * false.
	 */
	public boolean uploadPhotoRequestWithFile( String file, String graphPath, String caption, final int cookie ) {

		if( _logLevel <= Log.VERBOSE ) Log.v(TAG, "uploadPhotoRequest( file=" + file + ", cookie=" + cookie + " )");
		
		final Activity activity = UnityPluginActivity.getCurrent();
		if( activity != null ) 
		{
			Session session = Session.getActiveSession();
			if (session != null && session.isOpened() ) 
			{  
				
				byte[] dataBuffer;
				try {
					dataBuffer = readAllBytesFromFile(new File(file));
					return uploadPhotoRequestWithImageData(dataBuffer, graphPath, caption, cookie);
				} catch (IOException e) {
					if (_logLevel <= Log.ERROR) Log.e(TAG, "uploadPhotoRequest error: " + e);
				}

			}
			else {
				if( _logLevel <= Log.ERROR ) Log.e( TAG, "uploadPhotoRequest error: No opened session, init must be called first and the session must be opened" );
				return false;
			}
		}
		else {
			if( _logLevel <= Log.ASSERT ) Log.wtf( TAG, "uploadPhotoRequest error: No current UnityPluginActivity" );
			return false;
		}
		return false;
	}
	
	/**
	 * Returns the Base64 of the SHA-1 digest of the first signing certificate only, because the
	 * loop breaks after one pass. Base64.DEFAULT output ends with a newline. Returns "" without a
	 * current activity or on any exception.
	 */
	public String getKeyHash() 
	{
		String result = "";
		UnityPluginActivity pluginActivity = UnityPluginActivity.getCurrent();	
		
		if(pluginActivity!=null)
		{
			// Adds access-token logging on every call, whatever _logLevel is; only
			// refreshFacebookSDKLoggingSettings clears it.
			Settings.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
			
			try 
			{
				PackageInfo info = pluginActivity.getPackageManager().getPackageInfo(pluginActivity.getPackageName(), PackageManager.GET_SIGNATURES);
				for (int i = 0; i < info.signatures.length; i++) 
				{
					Signature signature = info.signatures[i];
					MessageDigest md = MessageDigest.getInstance("SHA");
					md.update(signature.toByteArray());
					result = Base64.encodeToString(md.digest(), Base64.DEFAULT);
					break;
				}
			} 
			catch (Exception e) 
			{
				if (_logLevel <= Log.ERROR) Log.e(TAG, "getKeyHash error: " + e);
			}
		}
		else
		{
			if (_logLevel <= Log.ASSERT) Log.wtf(TAG, "getKeyHash error: No current UnityPluginActivity");
		}
				
		return result;
	}
	
	public void test() {}
	
	/**
	 * The size comes from File.length cast to int. A zero-length file returns an empty array
	 * without opening a stream, and a missing file throws FileNotFoundException.
	 */
	byte[] readAllBytesFromFile(File file) throws IOException {
	      if( !file.exists() ) {
	    	  throw new FileNotFoundException();
	      }
	      int dataSize = (int)file.length();
	      byte[] data = new byte[ dataSize ];
	      if( dataSize > 0 ) {
	    	  InputStream in = new BufferedInputStream(new FileInputStream(file));
	          int bytesLoaded = 0;
	          try
	          {
	              // read may return fewer bytes than asked: if 4096 of 10000 arrive, the next call
	              // asks for the remaining 5904 at offset 4096.
	              while (bytesLoaded < dataSize) 
	              {
	                  int count = in.read(data, bytesLoaded, dataSize - bytesLoaded);
	                  if (count < 0)
	                  {
	                      // End of stream before dataSize bytes leaves bytesLoaded short, which
	                      // the check below turns into an IOException.
	                      break;
	                  }	   
	                  bytesLoaded += count;
	              }
	          }
	          finally
	          {
	              // Closed in finally so the stream is released even when read throws.
	              in.close();
	          }
	          if (bytesLoaded != dataSize) {
	              throw new IOException("Error reading file");
	          }
	      }

	      return data;
	}
	
	/**
	 * At DEBUG or VERBOSE five SDK logging behaviours are added; any higher level clears all of
	 * them, including the one getKeyHash adds.
	 */
	private void refreshFacebookSDKLoggingSettings()
	{
		if (_logLevel <= Log.DEBUG)
		{
			Settings.addLoggingBehavior(LoggingBehavior.CACHE);
			Settings.addLoggingBehavior(LoggingBehavior.DEVELOPER_ERRORS);
			Settings.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
			Settings.addLoggingBehavior(LoggingBehavior.INCLUDE_RAW_RESPONSES);
			Settings.addLoggingBehavior(LoggingBehavior.REQUESTS);
		}
		else
		{
			Settings.clearLoggingBehaviors();
		}		
	}

	/**
	 * Exact, case-sensitive match on the enum names; null or anything else, e.g. "friends", yields
	 * NONE.
	 */
	private SessionDefaultAudience parseDefaultAudience(String defaultAudience)
	{
		SessionDefaultAudience audience = SessionDefaultAudience.NONE;

		if ("ONLY_ME".equals(defaultAudience))
		{
			audience = SessionDefaultAudience.ONLY_ME;
		} 
		else if ("FRIENDS".equals(defaultAudience))
		{
			audience = SessionDefaultAudience.FRIENDS;
		} 
		else if ("EVERYONE".equals(defaultAudience))
		{
			audience = SessionDefaultAudience.EVERYONE;
		} 

		return audience;
	}
	
	/**
	 * Sends the request as a batch of one, asynchronously, from the UI thread. Exceptions thrown
	 * while starting it are only logged, so Unity gets no reply for that cookie.
	 */
	private void executeRequestOnUIThread(Activity activity, final Request request) {
		activity.runOnUiThread(new Runnable(){
			
			public void run()
			{
				try
				{
					Request.executeBatchAsync(request);
				}
				catch(Exception e)
				{			
					if (_logLevel <= Log.ERROR) Log.e(TAG, "executeBatchAsync error: " + e);					
				}				
			}						
		});		
	}
	
	/**
	 * Builds {"cookie":..,"state":..} plus an "error" object with exception type and message when
	 * one is given. The message is sent even if building the JSON fails, in which case it is an
	 * empty string. Unlike dialog and request replies, it is not skipped for a zero cookie.
	 */
	private void onStatusCallback(Session session, SessionState state, Exception exception)
	{
		if (_logLevel <= Log.VERBOSE) Log.v(TAG, "onStatusCallback(session = " + session + ", state = " + state + ", exception = " + exception + ")");

		if (_callbackGameObjectName != null)
		{
			String message = "";

			try
			{
				JSONObject obj = new JSONObject();		

				obj.put("cookie", _statusCallbackCookie);
				obj.put("state", state.toString());
				if (exception != null)
				{
					JSONObject errorObj = new JSONObject();

					String exceptionType = exception.getClass().getName();
					errorObj.put("exceptiontype", exceptionType);
					String exceptionMessage = exception.getMessage();
					errorObj.put("exceptionmessage", exceptionMessage);

					obj.put("error", errorObj);					
				}				

				message = obj.toString();

			}
			catch (JSONException e)
			{
				if (_logLevel <= Log.ERROR) Log.e(TAG, "onStatusCallback: Error building json payload from dialog result" + e);
			}

			UnityPluginActivity.unitySendMessage(_callbackGameObjectName, UNITY_MESSAGE_STATE_CHANGED, message);
		}
	}
	
	/**
	 * Cancellation exceptions are not reported as errors, so a cancelled dialog yields a payload
	 * with just the cookie, plus "result" when values is non-null. Skipped entirely when the
	 * cookie is zero or init never succeeded.
	 */
	private void onDialogComplete(Bundle values, FacebookException error, int cookie) {
		if( _logLevel <= Log.VERBOSE ) Log.v(TAG, "onDialogComplete(values = " + values + ", error = " + error + ", cookie = " + cookie + ")");
		
		if (_callbackGameObjectName != null && cookie != 0)
		{
			String message = "";

			try
			{
				JSONObject obj = new JSONObject();		

				obj.put("cookie", cookie);
				if (error != null && !(error instanceof FacebookOperationCanceledException) )
				{
					JSONObject errorObj = new JSONObject();

					String exceptionType = error.getClass().getName();
					errorObj.put("exceptiontype", exceptionType);
					String exceptionMessage = error.getMessage();
					errorObj.put("exceptionmessage", exceptionMessage);

					obj.put("error", errorObj);					
				}
				if( values != null ) {
					// Dialog result values, converted from the Bundle to JSON.
					JSONObject result = JSONUtils.toJSONObject(values);
					obj.put("result", result);
				}

				message = obj.toString();

			}
			catch (JSONException e)
			{
				if (_logLevel <= Log.ERROR) Log.e(TAG, "onDialogComplete: Error building json payload from dialog result" + e);
			}
			if( _logLevel <= Log.VERBOSE ) Log.v(TAG, "onDialogComplete: About to send unity message");

			UnityPluginActivity.unitySendMessage(_callbackGameObjectName, UNITY_MESSAGE_DIALOG_COMPLETE, message);
		}
	}
	
	/**
	 * Builds the reply with cookie, "isfromcache", an "error" object holding the SDK's request
	 * error details, and a "result" that is either a JSON object or array. When neither exists,
	 * "result" is omitted. Skipped when the cookie is zero.
	 */
	private void onRequestComplete(Response response, int cookie) {
		if( _logLevel <= Log.DEBUG ) Log.d(TAG, "onRequestComplete(response = " + response + ", cookie = " + cookie + ")");

		if (_callbackGameObjectName != null && cookie != 0)
		{
			String message = "";

			try
			{
				JSONObject obj = new JSONObject();		

				obj.put("cookie", cookie);
				obj.put("isfromcache", response.getIsFromCache());
				FacebookRequestError error = response.getError();
				if (error != null)
				{
					JSONObject errorObj = new JSONObject();
					
					errorObj.put("requeststatuscode", error.getRequestStatusCode());
					errorObj.put("category", error.getCategory().toString());
					errorObj.put("errorcode", error.getErrorCode());
					errorObj.put("suberrorcode", error.getSubErrorCode());
					errorObj.put("errortype", error.getErrorType());
					errorObj.put("errormessage", error.getErrorMessage());
					errorObj.put("shouldnotifyuser", error.shouldNotifyUser());
					
					// The user action text is a string resource id, which needs an activity to
					// resolve; without one the field is omitted.
					Activity activity = UnityPluginActivity.getCurrent();
					if (activity != null)
					{
						int userActionMessageId = error.getUserActionMessageId();
						// A zero id means no user action message is attached.
						if (userActionMessageId != 0)
						{
							String useractionmessage = activity.getString(userActionMessageId);					
							errorObj.put("useractionmessage", useractionmessage);						
						}												
					}
					
					FacebookException exception = error.getException();
					if (exception != null)
					{						
						String exceptionType = exception.getClass().getName();
						errorObj.put("exceptiontype", exceptionType);
						String exceptionMessage = exception.getMessage();
						errorObj.put("exceptionmessage", exceptionMessage);						
					}										
					
					obj.put("error", errorObj);
				}
				
				GraphObject graphObject = response.getGraphObject();
				if (graphObject != null)
				{
					JSONObject result = graphObject.getInnerJSONObject();
					obj.put("result", result);										
				}
				else
				{
					// some graph requests return an array instead of an object
					GraphObjectList<?> rawObjs = response.getGraphObjectList();
					if( rawObjs != null ) {
						JSONArray result = rawObjs.getInnerJSONArray();
						obj.put("result", result);
					}
				}
				// On a JSONException this line is skipped and the empty message below is still
				// sent, so Unity always gets a reply.
				message = obj.toString();
			}
			catch (JSONException e)
			{
				if (_logLevel <= Log.ERROR) Log.e(TAG, "onGraphRequestComplete: Error building json payload from dialog result" + e);
			}
			if( _logLevel <= Log.VERBOSE ) Log.v(TAG, "onGraphRequestComplete: About to send unity message");

			UnityPluginActivity.unitySendMessage(_callbackGameObjectName, UNITY_MESSAGE_REQUEST_COMPLETE, message);
		}
	}

}
