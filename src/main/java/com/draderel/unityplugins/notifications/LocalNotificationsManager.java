/*
 * Schedules local notifications for a Unity game through AlarmManager, and stores the request code
 * of each scheduled alarm in shared preferences so that all of them can be cancelled together
 * later. A single lazily created instance captures Unity's current activity when it is built, so
 * GetInstance must be called after that activity exists. On Android 8 and later,
 * InitNotificationChannel creates the channel that NotificationService's builder posts to. Each
 * alarm broadcasts to NotificationService with id, title, message and sound extras.
 * RemoveAllActiveNotifications rebuilds matching PendingIntents from the saved codes, cancels them
 * and clears the store. The logging flag lives both in a static field and in a preference file
 * that the receiver rereads.
 */
package com.draderel.unityplugins.notifications;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Date;
import java.util.Map;

public class LocalNotificationsManager
{
    
    /**
     * Every scheduled alarm carries this same notification id, so each notification that is shown
     * replaces any still on screen rather than stacking.
     */
    private static int NOTIF_ID = 241521;

    private static Context appContext;
    private static Activity appActivity;
    private static boolean showLog;

    private NotificationManager _notificationManager;

    private static final String PREFS_NAME = "NotificationsPrefs";
    private static final String LOG_TAG = "NotificationServiceSS";

    private static LocalNotificationsManager _instance;
    /**
     * The cast happens before the subtraction, so this starts one below the truncated clock and
     * the first scheduled alarm normally keeps its own clock value.
     */
    private static int lastIntentId = (int)System.currentTimeMillis() - 1;

    /**
     * Lazily builds the shared instance on the first call. The constructor reads
     * UnityPlayer.currentActivity, so that activity must be set by then.
     */
    public static LocalNotificationsManager GetInstance()
    {
        if (_instance == null)
        {
            _instance = new LocalNotificationsManager();
        }
        return _instance;
    }

    /**
     * The statics are set here rather than at class load because they depend on Unity's activity.
     * The log flag is restored from the same preference file that ShowLog writes and
     * NotificationService reads.
     */
    private LocalNotificationsManager()
    {
        appActivity = UnityPlayer.currentActivity;
        appContext = appActivity.getApplicationContext();
        SharedPreferences sharedPrefs = appActivity.getSharedPreferences(NotificationService.SHOULD_SHOW_LOG_PREF, Context.MODE_PRIVATE);
        showLog = sharedPrefs.getBoolean(NotificationService.SHOW_LOG_KEY, false);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void setNotificationChannel(String notificationSound, String notificationChannelName, String notificationChannelDesc) {

        this._notificationManager = (NotificationManager)appContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // NOTIFICATION_CHANNEL_ID must match the id used by both notification builders. Creating a channel
        // that already exists only updates its name and description; its sound, lights and
        // vibration stay as first created.
        NotificationChannel mNotifyChan =  new NotificationChannel(NotificationsUnityPlugin.NOTIFICATION_CHANNEL_ID, notificationChannelName, NotificationManager.IMPORTANCE_DEFAULT);

        mNotifyChan.setDescription(notificationChannelDesc);
        mNotifyChan.enableLights(true);
        mNotifyChan.setLightColor(Color.BLUE);

        mNotifyChan.enableVibration(true);
        // Alternates off and on durations in milliseconds: wait 100, vibrate 250, wait 100,
        // vibrate 500. NotificationService's builder uses the same pattern.
        mNotifyChan.setVibrationPattern(new long[]{ 100, 250, 100, 500 });
        String notifSoundName = notificationSound;
        if (notifSoundName != null){

            // Raw resources are referenced without an extension, so only the text after the last
            // dot is dropped: "chime.ogg" becomes "chime" and "a.b.ogg" becomes "a.b".
            if (notifSoundName.contains("."))
                notifSoundName = notifSoundName.substring(0, notifSoundName.lastIndexOf('.'));

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                                                     .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                                     .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                                     .build();

            mNotifyChan.setSound(Uri.parse("android.resource://" + appContext.getPackageName() + "/raw/" + notifSoundName), audioAttributes);
        }

        this._notificationManager.createNotificationChannel(mNotifyChan);
    }

    public void InitNotificationChannel(String notificationSound, String notificationChannelName, String notificationChannelDesc) {

    	// NotificationChannel exists only from API 26. On older devices nothing happens here, and
    	// sound and vibration come from the notification builder instead.
    	int currentAPI = Build.VERSION.SDK_INT;
    	 if (currentAPI >= Build.VERSION_CODES.O)
    		 setNotificationChannel(notificationSound,notificationChannelName,notificationChannelDesc);
    }

    public void ScheduleLocalNotification(Date date, String notificationTitle, String notificationMessage, String notificationSound)
    {
        Intent intent = new Intent(appActivity, NotificationService.class);

        intent.putExtra(NotificationService.NOTIFICATION_ID, NOTIF_ID);

        if (notificationTitle != null){
            intent.putExtra(NotificationService.NOTIFICATION_TITLE, notificationTitle);
        }

        if (notificationMessage != null){
            intent.putExtra(NotificationService.NOTIFICATION_MESSAGE, notificationMessage);
        }

        if (notificationSound != null){
        	intent.putExtra(NotificationService.NOTIFICATION_SOUND_PATH, notificationSound);
        }
        
        // The low 32 bits of the clock serve as the request code, moved past the last one so that
        // two alarms in the same millisecond don't share a PendingIntent and replace each other.
        int intentId = (int)System.currentTimeMillis();
        if (intentId - lastIntentId <= 0) intentId = lastIntentId + 1;
        lastIntentId = intentId;
        // FLAG_IMMUTABLE fixes the extras at creation. PendingIntent matching ignores extras, so
        // the request code alone tells one alarm from another.
        PendingIntent pendingIntent = 
             PendingIntent.getBroadcast(appContext, intentId, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager)appActivity.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP takes wall-clock milliseconds and wakes the device when the alarm fires.
        am.set(AlarmManager.RTC_WAKEUP, date.getTime(), pendingIntent);

        // The code is recorded so that RemoveAllActiveNotifications can find this alarm later.
        SaveNotificationToPrefs(intentId);

        if (showLog)
        {
           Log.v(LOG_TAG, "Local notification has been scheduled for " + date.toString() + " with title: " + notificationTitle + " and message: " + notificationMessage);
        }
    }

    public void RemoveAllActiveNotifications()
    {
        AlarmManager am = (AlarmManager)appActivity.getSystemService(Context.ALARM_SERVICE);
        
        SharedPreferences prefs = appActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Every entry in this file is taken to be an int request code written by
        // SaveNotificationToPrefs, which is why the values are cast to Integer below.
        Map<String, ?> savedNotifications = prefs.getAll();
        Object[] notificationIds = savedNotifications.keySet().toArray();
        
        for(int i = 0; i < notificationIds.length; i++)
        {
	        Integer notificationId = (Integer) savedNotifications.get(notificationIds[i]);
	        // An Intent with only the same target class matches the scheduled one, because
	        // PendingIntent equality ignores extras. FLAG_NO_CREATE returns null instead of
	        // creating a new PendingIntent when none with this code exists.
	        PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, notificationId, new Intent(appActivity, NotificationService.class), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
	        if (pendingIntent != null)
	        {
	        	am.cancel(pendingIntent);
	        }
        }

        SharedPreferences.Editor editor=prefs.edit();
        // All saved codes are cleared, including those for which no pending alarm was found, so
        // afterwards the store tracks only alarms scheduled after this call.
        editor.clear();
        editor.commit();

        if (showLog)
        {
       	 Log.v(LOG_TAG, "Local notifications available left: " + prefs.getAll().size());
        }
    }
    

    /**
     * Updates the static flag at once and persists it, so that NotificationService, which rereads
     * the preference on each broadcast, follows the same setting.
     */
    public void ShowLog(boolean showLog)
    {
        SharedPreferences sharedPrefs = appActivity.getSharedPreferences(NotificationService.SHOULD_SHOW_LOG_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(NotificationService.SHOW_LOG_KEY, showLog);
        LocalNotificationsManager.showLog = showLog;
        editor.commit();
    }
    
    private void SaveNotificationToPrefs(int intentId){
    	
    	SharedPreferences prefs = appActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The key is the decimal form of the code, so code 12345 is stored under "12345" with
        // value 12345, and a repeated code overwrites its own entry.
        String key = "" + intentId;
        editor.putInt(key, intentId);
        editor.commit();
    }
}
