/*
 * Connects Unity to Google Cloud Messaging push notifications. init records the Unity callback
 * object name, attaches this plugin to the current UnityPluginActivity, and can also subscribe it
 * to NotificationIntentService. registerForRemoteNotifications checks Play Services and reuses a
 * registration id cached in shared preferences when its stored versionCode matches the app's.
 * Otherwise an AsyncTask registers in the background and the result comes back later. Results are
 * passed to Unity via unitySendMessage, with notification Bundles turned into JSON text by
 * JSONUtils; the error message and recoverable error code are set here and read later through the
 * getters.
 */
package com.draderel.unityplugins.notifications;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.draderel.unityutilities.BaseUnityPlugin;
import com.draderel.unityutilities.JSONUtils;
import com.draderel.unityutilities.UnityPluginActivity;

import java.io.IOException;

import org.json.JSONObject;

public class NotificationsUnityPlugin extends BaseUnityPlugin implements INotificationReceiver {
	final static String TAG = "NotificationsUnityPlugin";

	/**
	 * Key in the preferences file named after this class's simple name; its value is paired with
	 * PROPERTY_APP_VERSION.
	 */
	public static final String PROPERTY_REG_ID = "registration_id";
	private final static String PROPERTY_APP_VERSION = "appVersion";

	public final static String NOTIFICATION_CHANNEL_ID = "channel_id_01";

	/**
	 * Request code handed to getErrorDialog when asking the user to resolve a Play Services
	 * problem.
	 */
	private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/**
	 * Stays null until init succeeds; every unitySendMessage call targets this object.
	 */
	private String _callbackGameObjectName = null;
	/**
	 * Empty means no usable registration; filled from preferences or a background register, and
	 * reset to empty by a successful unregister.
	 */
	private String _regid = "";
	/**
	 * Holds whatever id was stored before the latest background registration overwrote it, or
	 * empty if none was stored.
	 */
	private String _oldRegId = "";

	/**
	 * Only gates the Log.wtf calls, which fire when this level is at or below Log.ASSERT.
	 */
	private int _logLevel = Log.WARN;

	private String _errorMsg = null;
	/**
	 * Zero means the last Play Services check found no error the user can fix.
	 */
	private int _userRecoverableErrorCode = 0;

	private final static String UNITY_MESSAGE_REGISTER_FOR_REMOTE_NOTIFICATIONS_COMPLETED = "OnRegisterForRemoteNotificationsCompleted";
	private final static String UNITY_MESSAGE_UNREGISTER_FOR_REMOTE_NOTIFICATIONS_COMPLETED = "OnUnregisterForRemoteNotificationsCompleted";
	private final static String UNITY_MESSAGE_NOTIFICATION_RECEIVED = "OnNotificationReceived";

	/**
	 * Returns false and changes nothing when there is no current activity; the caller should not
	 * expect callbacks then.
	 */
	public boolean init(String callbackGameObjectName, boolean receiveMessages) {
        boolean result = false;
        UnityPluginActivity currentActivity = UnityPluginActivity.getCurrent();
		if (currentActivity != null) {
			_callbackGameObjectName = callbackGameObjectName;

            currentActivity.addPlugin(this);

			if (receiveMessages) {
				NotificationIntentService.addNotificationReceiver(this);

                // Process the original intent
                Intent intent = currentActivity.getIntent();
                // Any extras on the activity's current intent are treated as a notification
                // payload and forwarded at once, so a notification that launched the app still
                // reaches Unity.
                Bundle originalNotificationPayload = intent.getExtras();
                if (originalNotificationPayload != null) {
                    onNotificationReceived(originalNotificationPayload);
				}
			}

			result = true;
		} else {
			// _logLevel is Log.WARN (5) and Log.ASSERT is 7, so this always logs unless _logLevel is raised
			// above 7.
			if (_logLevel <= Log.ASSERT) Log.wtf(TAG, "init error: No current UnityPluginActivity");

		}
		return result;
	}

	public void dispose() {
        UnityPluginActivity currentActivity = UnityPluginActivity.getCurrent();
		if (currentActivity != null) {
            currentActivity.removePlugin(this);
		}
		// Runs even without a current activity, so the receiver is always dropped from
		// NotificationIntentService.
		NotificationIntentService.removeNotificationReceiver(this);
	}

	/**
	 * True only means the work started or a cached id was reported; the id itself arrives through
	 * the OnRegisterForRemoteNotificationsCompleted callback. False means no activity or a failed
	 * Play Services check, after which getErrorMessage and isErrorUserRecoverable describe the
	 * problem.
	 */
	public boolean registerForRemoteNotifications() {
		boolean success = false;

        UnityPluginActivity currentActivity = UnityPluginActivity.getCurrent();
        if (currentActivity != null) {
			// Check device for Play Services APK. If check succeeds, proceed with
			//  GCM registration.
			if (checkPlayServices()) {
                _regid = loadRegistrationId(currentActivity.getApplicationContext());

				// Empty when nothing is cached or the cached id belongs to another app version, as
				// decided by loadRegistrationId.
				if (_regid.isEmpty()) {
					registerInBackground();
				}
				else {
					// A cached id is reported synchronously, before this method returns.
					onRegisterForRemoteNotificationsCompleted();
				}

				success = true;
			} else {
				Log.i(TAG, "registerForRemoteNotifications error: No valid Google Play Services APK found.");
			}
		} else {
			if (_logLevel <= Log.ASSERT) Log.wtf(TAG, "registerForRemoteNotifications error: No current UnityPluginActivity");

		}

		return success;
	}

	public boolean unregisterForRemoteNotifications() {
		boolean success = false;

        UnityPluginActivity currentActivity = UnityPluginActivity.getCurrent();
        if (currentActivity != null) {
            // True below only means the task was queued; the outcome arrives later as "1" or "0"
            // in OnUnregisterForRemoteNotificationsCompleted.
            unregisterInBackground();
            success = true;
		} else {
			if (_logLevel <= Log.ASSERT) Log.wtf(TAG, "unregisterForRemoteNotifications error: No current UnityPluginActivity");
		}

		return success;
	}

	public String getErrorMessage() {
		return _errorMsg;
	}

	public boolean isErrorUserRecoverable() {
		return (_userRecoverableErrorCode != 0);
	}

	public void handleUserRecoverableError() {
		// Does nothing when no recoverable error is recorded or there is no activity to host the
		// dialog.
		if (_userRecoverableErrorCode != 0) {
            UnityPluginActivity currentActivity = UnityPluginActivity.getCurrent();
            if (currentActivity != null) {
                GooglePlayServicesUtil.getErrorDialog(_userRecoverableErrorCode, currentActivity, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			}
		}
	}

	public String getRegistrationId() {
		return _regid;
	}

	public String getOldRegistrationId() {
		return _oldRegId;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-checking on every resume refreshes the stored error, so a problem the user fixed
		// outside the app stops being reported.
		checkPlayServices();
	}

	/**
	 * Check the device to make sure it has the Google Play Services APK. If
	 * it doesn't, record the error message and whether the user can resolve it.
	 */
	private boolean checkPlayServices() {
		boolean result = false;
		_errorMsg = null;

        UnityPluginActivity currentActivity = UnityPluginActivity.getCurrent();
        if (currentActivity != null) {
			_userRecoverableErrorCode = 0;
			int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(currentActivity);
			if (resultCode == ConnectionResult.SUCCESS) {
				result = true;
			} else {
				Log.i(TAG, "This device is not supported.");
				// Converts the Play Services result code to readable text for getErrorMessage.
				_errorMsg = GooglePlayServicesUtil.getErrorString(resultCode);
				if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
					_userRecoverableErrorCode = resultCode;
				}
			}
		}

		return result;
	}

	/**
	 * Stores the registration id and app versionCode in the
	 * application's shared preferences.
	 */
	private void storeRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = getNotificationsUnityPluginPreferences(context);
		// The version is stored with the id so loadRegistrationId can tell that the app was
		// upgraded since registration.
		int appVersion = getAppVersion(context);

		SharedPreferences.Editor editor = prefs.edit();

		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);

		// commit writes synchronously, which matters because registerInBackground calls this off
		// the UI thread.
		editor.commit();
	}


	private void clearRegistrationIdFromStorage(Context context) {
		final SharedPreferences prefs = getNotificationsUnityPluginPreferences(context);

		SharedPreferences.Editor editor = prefs.edit();

		editor.remove(PROPERTY_REG_ID);
		editor.remove(PROPERTY_APP_VERSION);

		editor.commit();
	}

	/**
	 * Gets the current registration id for application on GCM service, if there is one.
	 *
	 * @return registration id, or empty string if there is no existing
	 * registration id.
	 */
	private String loadRegistrationId(Context context) {
		final SharedPreferences prefs = getNotificationsUnityPluginPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.isEmpty()) {
			Log.i(TAG, "Registration not found.");
			registrationId = "";
		}
		else {
			// Check if app was updated; if so, it must clear the registration id
			// since the existing regID is not guaranteed to work with the new
			// app version.
			int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
			int currentVersion = getAppVersion(context);
			if (registeredVersion != currentVersion) {
				Log.i(TAG, "App version changed.");
				registrationId = "";
			}
		}

		return registrationId;
	}


	// Reads a string value from the application's manifest meta-data.
	public static String getMetadata(Context context, String name) {
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
				context.getPackageName(), PackageManager.GET_META_DATA);
			if (appInfo.metaData != null) {
				return appInfo.metaData.getString(name);
			}
		}
		catch (PackageManager.NameNotFoundException e) {
			// if we can't find it in the manifest, just return null
		}

		return null;
	}

	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * Stores the registration id and app versionCode in the
	 * application's shared preferences.
	 */
	private void registerInBackground() {
		// The AsyncTask is created and executed on the UI thread, which older Android releases
		// require. This assumes a current activity exists, as the public callers check.
		UnityPluginActivity.getCurrent().runOnUiThread(new Runnable() {
			public void run() {
				new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... params) {
						try {
                            Context context = UnityPluginActivity.getCurrent().getApplicationContext();
							GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
							String senderId = getMetadata(context, "com.draderel.unityplugins.notifications.GoogleSenderId");
							if (senderId != null) {
								// Blocking network call; it throws IOException on failure, leaving
								// _regid unchanged.
								_regid = gcm.register(senderId);

								final SharedPreferences prefs = getNotificationsUnityPluginPreferences(context);
								// Read before storeRegistrationId overwrites the key, so _oldRegId
								// gets the previous id. This can be an id that loadRegistrationId
								// rejected for a version change.
								_oldRegId = prefs.getString(PROPERTY_REG_ID, "");

								// Persist the regID - no need to register again.
								storeRegistrationId(context, _regid);
							} else {
								// Without a sender id no registration happens, and the completion
								// message below still carries the unchanged, usually empty,
								// _regid.
								_errorMsg = "resource not found: com.draderel.unityplugins.notifications.GoogleSenderId";
							}
							// Sent from the background thread; Unity must check getErrorMessage to
							// tell success from failure, since both paths send this message.
							onRegisterForRemoteNotificationsCompleted();
						}
						catch (IOException ex) {
							_errorMsg = ex.getMessage();
							// If there is an error, don't just keep trying to register.
							onRegisterForRemoteNotificationsCompleted();
						}
						// onPostExecute ignores this value; the result reaches Unity only through
						// the message sent above.
						return _regid;
					}

					@Override
					protected void onPostExecute(String msg) {
					}
				}.execute(null, null, null);
			}
		});
	}

	/**
	 * Unregisters the application with GCM servers asynchronously.
	 * <p>
	 * Removes the registration id and app versionCode from the
	 * application's shared preferences.
	 */
	private void unregisterInBackground() {
		UnityPluginActivity.getCurrent().runOnUiThread(new Runnable() {
			public void run() {
				new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... params) {
						boolean success;
						try {
                            Context context = UnityPluginActivity.getCurrent().getApplicationContext();
							// The cache is cleared before the network call, so even if unregister
							// throws, the next registerForRemoteNotifications finds no id and
							// registers anew.
							clearRegistrationIdFromStorage(context);

							GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
							gcm.unregister();
							_regid = "";

							success = true;
							Log.e(TAG, "Unregistered from GCM");
						}
						catch (IOException ex) {
							_errorMsg = ex.getMessage();
							success = false;
							Log.e(TAG, "GCM Unregister Error: " + _errorMsg);
						}

						onUnregisterForRemoteNotificationsCompleted(success);
						return null;
					}

					@Override
					protected void onPostExecute(String msg) {
					}
				}.execute(null, null, null);
			}
		});
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * The context argument is not used; the preferences come from the current activity, and the
	 * result is null when there is none.
	 */
	private SharedPreferences getNotificationsUnityPluginPreferences(Context context) {
		SharedPreferences result = null;
        UnityPluginActivity currentActivity = UnityPluginActivity.getCurrent();
        if (currentActivity != null) {
			result = currentActivity.getSharedPreferences(NotificationsUnityPlugin.class.getSimpleName(), Context.MODE_PRIVATE);
		}
		return result;
	}

	private void onRegisterForRemoteNotificationsCompleted() {
		// The payload is the current _regid, which may be empty after a failed registration.
		UnityPluginActivity.unitySendMessage(_callbackGameObjectName, UNITY_MESSAGE_REGISTER_FOR_REMOTE_NOTIFICATIONS_COMPLETED, _regid);
	}

	private void onUnregisterForRemoteNotificationsCompleted(boolean success) {
		UnityPluginActivity.unitySendMessage(_callbackGameObjectName, UNITY_MESSAGE_UNREGISTER_FOR_REMOTE_NOTIFICATIONS_COMPLETED, success ? "1" : "0");
	}

	@Override
	public void onNotificationReceived(Bundle data) {
		// A Bundle always converts to a JSONObject, so the else branch is reached only when data
		// is null (toJSON maps null to JSONObject.NULL, which is not a JSONObject).
		JSONObject obj = JSONUtils.toJSONObject(data);
		if (obj != null) {
			// send JSONObject.toString()
			UnityPluginActivity.unitySendMessage(_callbackGameObjectName, UNITY_MESSAGE_NOTIFICATION_RECEIVED, obj.toString());
		} else {
			Log.e(TAG, "Could not convert the notification message to JSON");
		}
	}

}
