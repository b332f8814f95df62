/*
 * Receives the alarm broadcasts scheduled by LocalNotificationsManager and, only while the game is
 * not active, turns each one into a status-bar notification built from the intent's id, title,
 * message and sound extras. The public string constants are the extra and preference keys that
 * both classes share. onReceive reloads the logging flag from preferences before building, because
 * the receiver does not share the manager's in-memory state. Tapping the notification opens the
 * game's launch activity with the notification id as an extra.
 */
package com.draderel.unityplugins.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.draderel.unityplugins.gcm.R;
import com.draderel.unityutilities.Utility;

public class NotificationService extends BroadcastReceiver {

	private static final String LOG_TAG = "NotificationService";
	
	public final static String NOTIFICATION_ID = "NotifId",
			NOTIFICATION_MESSAGE = "NotifMessage",
			NOTIFICATION_TITLE = "NotifTitle",
			NOTIFICATION_SOUND_PATH = "NotifSoundName";

    public static final String SHOW_LOG_KEY = "ShouldShowLog";
    public static final String SHOULD_SHOW_LOG_PREF = "ShouldShowLogPlayerPref";

    /**
     * Reloaded on every broadcast, so a change made through ShowLog takes effect from the next
     * alarm.
     */
    private static boolean showLog;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.v(LOG_TAG, "onReceiveonReceiveonReceiveonReceive");
		SharedPreferences sharedPrefs = context.getSharedPreferences(SHOULD_SHOW_LOG_PREF, Context.MODE_PRIVATE);
		showLog = sharedPrefs.getBoolean(SHOW_LOG_KEY, false);
		showNotification(context, intent);
	}

	private void showNotification(Context context, Intent intent)
	{
		// While the game is in the foreground the alarm is dropped rather than deferred; only a
		// log line records it.
		if (!Utility.isApplicationActive(context))
		{
		      // Bundle.getInt yields 0 when the id extra is absent.
		      int notificationid = intent.getExtras().getInt(NOTIFICATION_ID);
		      String notifMessage = intent.getExtras().getString(NOTIFICATION_MESSAGE);
		      String notifTitle = intent.getExtras().getString(NOTIFICATION_TITLE);
		      long notifWhen = System.currentTimeMillis();
		      
		      if (showLog)
		      {
		         Log.v(LOG_TAG, "Will show notification with title: " + notifTitle + " and message: " + notifMessage);
		      }

		      Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		      notificationIntent.putExtra(NOTIFICATION_ID, notificationid);
		      notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		      // Request code 0 makes every notification share one PendingIntent, and
		      // FLAG_UPDATE_CURRENT replaces its extras with this notification's id.
		      PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 
		                  PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		      NotificationManager notificationManager=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);


		      String strSoundPath = intent.getExtras().getString(NOTIFICATION_SOUND_PATH);
		      
		      if (strSoundPath != null){
		    	  
		    	  // Each known audio extension is stripped in turn so that the name matches a raw
		    	  // resource, e.g. "bell.wav" becomes "bell".
		    	  strSoundPath = RemoveTerminationFromFilename(strSoundPath, ".wav");
		    	  strSoundPath = RemoveTerminationFromFilename(strSoundPath, ".mp3");
		    	  strSoundPath = RemoveTerminationFromFilename(strSoundPath, ".aiff");
		    	  strSoundPath = RemoveTerminationFromFilename(strSoundPath, ".caf");
		      }
		      
		      int icon = R.drawable.gcm_icon;

		      NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationsUnityPlugin.NOTIFICATION_CHANNEL_ID);
				
			  builder
					  .setStyle(new NotificationCompat.BigTextStyle().bigText(notifMessage))
					  .setContentTitle(notifTitle)
					  .setContentText(notifMessage)
					  .setSmallIcon(icon)
					  .setContentIntent(pendingIntent)
					  .setWhen(notifWhen)
					  .setVibrate(new long[]{ 100, 250, 100, 500 })
					  .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + strSoundPath))
					  .setAutoCancel(true);
				
		      // Alarms from LocalNotificationsManager all carry the same id, so this replaces any
		      // notification from an earlier alarm that is still displayed.
		      notificationManager.notify(notificationid, builder.build());
		}
		else
		{
			if (showLog)
		      {
		         Log.v(LOG_TAG, "Application is active. Can not show local notification!");
		      }
		}
	}
	
	/**
	 * Removes every occurrence of the text, not only a trailing one: "a.wav.wav" becomes "a", and
	 * "x.wav.mp3" becomes "x" after the wav and mp3 passes.
	 */
	static String RemoveTerminationFromFilename(String filename, String terminationToReplace){
		if (filename.contains(terminationToReplace)){
		  return filename.replace(terminationToReplace, "");
		}
		
		return filename;
	}
}
