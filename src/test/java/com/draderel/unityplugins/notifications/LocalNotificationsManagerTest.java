/*
 * Tests the local notification manager against the activity each test launches. The manager is a
 * static singleton that is reset before each test, so that GetInstance builds it on the current
 * activity. Scheduling is checked through the shadow alarm manager, and posting through the shadow
 * notification manager after the alarm's PendingIntent has been fired by hand.
 */
package com.draderel.unityplugins.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;

import com.draderel.unityutilities.UnityTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.util.Date;

// Instrumented, the manager reads Robolectric's clock, which stands still until the looper moves.
@Config(instrumentedPackages = "com.draderel.unityplugins.notifications")
public class LocalNotificationsManagerTest extends UnityTest
{
    private LocalNotificationsManager manager;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void getManagerOfThisActivity() throws Exception
    {
        // The singleton keeps the activity it was made with, and each test launches a new one.
        Field instance = LocalNotificationsManager.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        // Setting the static field to null makes the next GetInstance build a fresh manager.
        instance.set(null, null);
        manager = call(LocalNotificationsManager.class, "GetInstance");
        alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        notifications = shadowOf(activity.getSystemService(NotificationManager.class));
    }

    private Date inAMinute()
    {
        // The manager is instrumented, so its own reading of the current time matches this one
        // until the looper moves.
        return new Date(System.currentTimeMillis() + 60000);
    }

    @Test
    public void channelHasTheGivenNameDescriptionAndSound()
    {
        call(manager, "InitNotificationChannel", "chime.wav", "Game", "News");
        // The channel is looked up by the fixed id "channel_id_01", under which
        // InitNotificationChannel creates it.
        NotificationChannel channel = activity.getSystemService(NotificationManager.class).getNotificationChannel("channel_id_01");
        assertEquals("Game", channel.getName());
        assertEquals("News", channel.getDescription());
        // The sound's file name, without its extension, becomes a raw resource of the app:
        // "chime.wav" gives ".../raw/chime".
        assertEquals("android.resource://" + activity.getPackageName() + "/raw/chime", channel.getSound().toString());
    }

    @Test
    public void alarmPostsTheNotificationOnlyWhenTheGameIsNotInFront() throws Exception
    {
        Date date = inAMinute();
        call(manager, "ScheduleLocalNotification", date, "Title", "Message", null);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(date.getTime(), alarm.triggerAtTime);
        assertTrue(shadowOf(alarm.operation).isImmutable());

        // The game is still resumed here, so firing the alarm posts nothing.
        alarm.operation.send();
        idle();
        assertEquals(0, notifications.size());

        // After the pause, the same alarm fired again posts the notification.
        controller.pause();
        alarm.operation.send();
        idle();
        Notification posted = notifications.getAllNotifications().get(0);
        assertEquals("Title", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Message", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(com.draderel.unityplugins.gcm.R.drawable.gcm_icon, posted.getSmallIcon().getResId());
        assertTrue(shadowOf(posted.contentIntent).isImmutable());
    }

    @Test
    public void removeAllCancelsEveryScheduledAlarm()
    {
        // Both in the same millisecond.
        call(manager, "ScheduleLocalNotification", inAMinute(), "A", "a", null);
        call(manager, "ScheduleLocalNotification", inAMinute(), "B", "b", "bell.wav");
        // Both alarms are kept: the second did not replace the first even though their trigger
        // times are equal.
        assertEquals(2, alarms.getScheduledAlarms().size());

        call(manager, "RemoveAllActiveNotifications");
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void showLogIsKeptForTheReceiver()
    {
        call(manager, "ShowLog", true);
        // The flag is written to shared preferences under the names NotificationService reads it
        // with.
        assertTrue(activity.getSharedPreferences(NotificationService.SHOULD_SHOW_LOG_PREF, 0).getBoolean(NotificationService.SHOW_LOG_KEY, false));
    }
}
