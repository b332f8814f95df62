/*
 * Tests the push notification plug-in: forwarding launch extras, registration with Play services,
 * and delivery of incoming messages. Receivers registered by init are kept in a static list in
 * NotificationIntentService, so the list is emptied before each test, and AsyncTasks are made to
 * run inline so that their results are in place when the call returns. A message goes to every
 * registered Unity receiver while the game is in front and is posted as a notification while it is
 * paused.
 */
package com.draderel.unityplugins.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.draderel.unityutilities.UnityPluginActivity;
import com.draderel.unityutilities.UnityTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.List;

public class NotificationsUnityPluginTest extends UnityTest
{
    @Before
    public void noReceiversLeftAndBackgroundTasksRunAtOnce() throws Exception
    {
        // The receivers are static: the plug-ins of earlier tests would still get the messages.
        Field receivers = NotificationIntentService.class.getDeclaredField("_notificationReceivers");
        receivers.setAccessible(true);
        // Setting the static list to null removes the receivers left by earlier tests.
        receivers.set(null, null);
        // Background tasks then run on the calling thread, before the call that starts them
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    // The host's part: Google Play services is installed on the device.
    private void installPlayServices()
    {
        // An empty PackageInfo under the Play services package name is all the availability check
        // needs here.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(activity.getPackageManager()).installPackage(playServices);
    }

    private NotificationsUnityPlugin init(String name)
    {
        NotificationsUnityPlugin plugin = create(NotificationsUnityPlugin.class);
        // The name is the Unity object that receives the messages, and init must return true.
        assertTrue((Boolean) call(plugin, "init", name, true));
        return plugin;
    }

    /**
     * Keys and values alternate, so the argument count must be even: ("alert", "Hi") gives one
     * entry, and an odd count would throw ArrayIndexOutOfBoundsException.
     */
    private static Bundle message(String... keysAndValues)
    {
        Bundle data = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2)
        {
            data.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return data;
    }

    @Test
    public void initForwardsTheExtrasTheGameWasStartedWith()
    {
        // Launching a new activity with extras makes init forward them to Unity as one JSON
        // object.
        Robolectric.buildActivity(UnityPluginActivity.class, new Intent().putExtra("alert", "Hi")).setup();
        init("PushReceiver");
        assertEquals(List.of("{\"alert\":\"Hi\"}"), sent("OnNotificationReceived"));
    }

    @Test
    public void registrationIdIsSentKeptAndReused()
    {
        installPlayServices();
        NotificationsUnityPlugin plugin = init("PushReceiver");
        assertTrue((Boolean) call(plugin, "registerForRemoteNotifications"));
        idle();
        String id = sent("OnRegisterForRemoteNotificationsCompleted").get(0);
        assertFalse(id.isEmpty());
        assertEquals(id, call(plugin, "getRegistrationId"));

        // A second registration sends the same id again.
        call(plugin, "registerForRemoteNotifications");
        idle();
        assertEquals(List.of(id, id), sent("OnRegisterForRemoteNotificationsCompleted"));
        // Taken from storage: a new registration would have read the stored id as the old one.
        assertEquals("", call(plugin, "getOldRegistrationId"));
    }

    @Test
    public void unregisterDropsTheStoredId()
    {
        installPlayServices();
        NotificationsUnityPlugin plugin = init("PushReceiver");
        call(plugin, "registerForRemoteNotifications");
        idle();
        assertTrue((Boolean) call(plugin, "unregisterForRemoteNotifications"));
        idle();
        // "1" is what the plug-in sends for a completed unregistration.
        assertEquals(List.of("1"), sent("OnUnregisterForRemoteNotificationsCompleted"));
        // The id is kept in the "NotificationsUnityPlugin" preferences, and unregistering removes
        // the key.
        assertFalse(activity.getSharedPreferences("NotificationsUnityPlugin", 0).contains(NotificationsUnityPlugin.PROPERTY_REG_ID));
    }

    @Test
    public void withoutPlayServicesRegistrationFailsUntilInstalled()
    {
        NotificationsUnityPlugin plugin = init("PushReceiver");
        // Without Play services registration is refused at once, and the reason can be read back
        // as SERVICE_MISSING, marked recoverable by the user.
        assertFalse((Boolean) call(plugin, "registerForRemoteNotifications"));
        assertEquals("SERVICE_MISSING", call(plugin, "getErrorMessage"));
        assertTrue((Boolean) call(plugin, "isErrorUserRecoverable"));

        installPlayServices();
        // Resuming checks again, so once the package is present the error is cleared.
        controller.pause().resume();
        assertNull(call(plugin, "getErrorMessage"));
        assertFalse((Boolean) call(plugin, "isErrorUserRecoverable"));
    }

    @Test
    public void messageReachesEveryReceiverWhileTheGameIsInFront()
    {
        init("PushA");
        init("PushB");
        // Both inits registered a receiver, so one message is sent to PushA and to PushB, in that
        // order, and no notification is posted.
        Robolectric.buildService(NotificationIntentService.class).create().get().onMessageReceived("sender", message("alert", "Hello"));
        assertEquals(List.of("PushA OnNotificationReceived {\"alert\":\"Hello\"}", "PushB OnNotificationReceived {\"alert\":\"Hello\"}"), sent());
        assertEquals(0, shadowOf(activity.getSystemService(NotificationManager.class)).size());
    }

    @Test
    public void messageIsPostedWhileTheGameIsNotInFront()
    {
        init("PushReceiver");
        controller.pause();
        NotificationIntentService service = Robolectric.buildService(NotificationIntentService.class).create().get();
        ShadowNotificationManager notifications = shadowOf(activity.getSystemService(NotificationManager.class));

        // With "alert" present it becomes the text and "message" is ignored; a numeric "messageid"
        // of 7 becomes the notification id under the tag "remoteMsgId".
        service.onMessageReceived("sender", message("alert", "Hello", "message", "unused", "title", "News", "messageid", "7"));
        Notification remote = notifications.getNotification("remoteMsgId", 7);
        assertEquals("News", remote.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hello", remote.extras.getString(Notification.EXTRA_TEXT));

        // Without "alert", "message" is the text and the title defaults to "Unity Plugins"; the
        // non-numeric id "x" gives the tag "localMsgId" and id 1.
        service.onMessageReceived("sender", message("message", "Later", "messageid", "x"));
        Notification local = notifications.getNotification("localMsgId", 1);
        assertEquals("Unity Plugins", local.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Later", local.extras.getString(Notification.EXTRA_TEXT));

        service.onMessageReceived("sender", new Bundle());
        service.onMessageReceived("sender", message("alert", "", "message", "ignored"));
        // An empty bundle, and an empty "alert" even with a "message", post nothing, so the count
        // stays at the two above.
        assertEquals(2, notifications.size());
        // Nothing reaches Unity while the game is paused.
        assertTrue(sent().isEmpty());
        // A tap on the first opens the game with its own message.
        assertTrue(shadowOf(remote.contentIntent).isImmutable());
        assertEquals("7", shadowOf(remote.contentIntent).getSavedIntent().getStringExtra("messageid"));
    }
}
