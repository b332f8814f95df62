package com.draderel.unityplugins.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.draderel.unityplugins.gcm.R;
import com.draderel.unityutilities.UnityPluginActivity;
import com.draderel.unityutilities.Utility;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Handles incoming GCM messages. While the application is active the payload is
 * forwarded to the registered notification receivers, otherwise a notification
 * is shown.
 */
public class NotificationIntentService extends GcmListenerService {
	
    public static final String TAG = "NotificationIntentServ";
        
    private static List<INotificationReceiver> _notificationReceivers = null;
    
    /**
     * Empty payloads are dropped. While the app is active the payload goes only to the registered
     * receivers and no notification is posted; with no receivers it is lost.
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        
    	GoogleCloudMessaging.getInstance(NotificationIntentService.this);
        
        if (!data.isEmpty()) { 
        	
        	if (Utility.isApplicationActive()){
        		sendToNotificationReceivers(data);
            }
            else{
            	sendNotification(data);            		
            }

            Log.i(TAG, "Received: " + data.toString());
        }
    }
    
    /**
     * This is a persistent counter starting at 1. Each call returns the stored value and stores
     * the next one.
     */
    private int getNextLocalMsgId() {
    	SharedPreferences prefs = getSharedPreferences("NotificationIntentService", MODE_PRIVATE);
    	
    	SharedPreferences.Editor editor = prefs.edit();

    	int msgId = prefs.getInt("nextLocalMsgId", 1);
    	
    	editor.putInt("nextLocalMsgId", msgId + 1);
    	editor.commit();
    	
    	return msgId;
    }

    /**
     * Show a notification based on the contents of the data Bundle.
     * 
     * @param data
     *            containing message data as key/value pairs. The text shown to
     *            the user is taken from the "alert" key, or from "message" if
     *            "alert" is missing. Nothing is shown if neither is set.
     * 
     *            Optional keys:
     * 
     *            sound The sound to be played from the raw resource folder.
     *            Any file extension is stripped from the value. If missing,
     *            empty or "default", "notification_sound" is used.
     * 
     *            title The title of the notification. If not defined the
     *            application name will be used.
     * 
     *            messageid If the message id is int parsable it will be used as
     *            the notification id. When receiving several messages with this
     *            id the notification manager will update the existing message
     *            instead of making a new one.
     */
    private void sendNotification(Bundle data) {
        String message = data.getString("alert");
        
        // "alert" wins over "message". An empty "alert" is not replaced by "message", so nothing
        // is shown.
        if(message == null) {
        	message = data.getString("message");
        }
        
        if(message == null || message.isEmpty()) {
        	return;
        }
        
        String title = data.getString("title");
        // Only a missing title falls back to the app label; an empty one posts with no title.
        if(title == null) {
        	PackageManager packageManager = getPackageManager();
        	title = getApplicationInfo().loadLabel(packageManager).toString();
        }
        
        int notificationId;
        String idType;
        
        String soundName = data.getString("sound");
        
        if (soundName != null) {
            // "bell.mp3" becomes "bell", and ".wav" becomes "", which then falls back to
            // "notification_sound".
            int fileExtensionStart = soundName.lastIndexOf('.');
            if (fileExtensionStart >= 0) {
                soundName = soundName.substring(0, fileExtensionStart);
            }
        }
        
        if (soundName == null || soundName.isEmpty() || soundName.equals("default")) {
            soundName = "notification_sound";
        }
        

        try {
            // A missing "messageid" makes parseInt(null) throw NumberFormatException as well, so
            // that message also takes a local id.
            notificationId = Integer.parseInt(data.getString("messageid"));
            idType = "remoteMsgId";

        } catch (NumberFormatException e) {
            notificationId = getNextLocalMsgId();
            // The tag keeps the id spaces apart. notify identifies a notification by tag and id,
            // so remote id 5 and local id 5 don't replace each other.
            idType = "localMsgId";
        }

        Intent intent = new Intent(this, UnityPluginActivity.class);
        
        intent.putExtras(data);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Each notification's tag and id give its request code, so a tap opens the game with that
        // notification's payload; FLAG_UPDATE_CURRENT rewrites it when the same id is posted again.
        PendingIntent contentIntent = PendingIntent.getActivity(this, (idType + notificationId).hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String packageName = this.getPackageName();
        
		// This is read from the payload copied into the intent above.
		String strSoundPath = intent.getExtras().getString("NotifSoundName");
		
		if (strSoundPath != null){
			// Every occurrence is removed, not just a suffix.
			strSoundPath = NotificationService.RemoveTerminationFromFilename(strSoundPath, ".wav");
	    	strSoundPath = NotificationService.RemoveTerminationFromFilename(strSoundPath, ".mp3");
	    	strSoundPath = NotificationService.RemoveTerminationFromFilename(strSoundPath, ".aiff");
	    	strSoundPath = NotificationService.RemoveTerminationFromFilename(strSoundPath, ".caf");
		}
		
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NotificationsUnityPlugin.NOTIFICATION_CHANNEL_ID)
        	.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
        	.setContentText(message)
        	.setSmallIcon(R.drawable.gcm_icon)
        	.setSound(Uri.parse("android.resource://" + packageName + "/raw/" + soundName))
        	.setVibrate(new long[]{100, 250, 100, 500})
        	.setContentIntent(contentIntent)
    		.setAutoCancel(true);
        
        // A sound named in the "NotifSoundName" extra overrides the payload sound
        if (strSoundPath != null) {
        	builder.setSound(Uri.parse("android.resource://" + this.getPackageName() + "/raw/" + strSoundPath));
        }
        	
		if (!title.isEmpty()) {
			builder.setContentTitle(title);
		}
        
        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(idType, notificationId, builder.build());
    }
    
    public static void addNotificationReceiver(INotificationReceiver notificationReceiver){
    	// A receiver may be added more than once, and each copy is called; remove drops one copy.
    	if (_notificationReceivers == null)
    	{
    		// Receivers are added and removed on the app's thread while messages are sent on the
    		// service's, so the list must allow both at once.
    		_notificationReceivers = new CopyOnWriteArrayList<INotificationReceiver>();
    	}
    	_notificationReceivers.add(notificationReceiver);
    }
    
    public static void removeNotificationReceiver(INotificationReceiver notificationReceiver){
    	if (_notificationReceivers != null)
    	{
    		_notificationReceivers.remove(notificationReceiver);
    	}
    }    
    
    private static void sendToNotificationReceivers(Bundle data){
    	if (_notificationReceivers != null)
    	{
    		// Iterating a copy lets a receiver add or remove receivers from its callback without a
    		// ConcurrentModificationException.
    		INotificationReceiver[] notificationReceivers = _notificationReceivers.toArray(new INotificationReceiver[_notificationReceivers.size()]);    		
    		for(int i=0; i< notificationReceivers.length; i++){
    			notificationReceivers[i].onNotificationReceived(data);
    		}
    	}
    }    
}
