/*
 * A callback type: each registered receiver gets the incoming message's data Bundle through its
 * single method.
 */
package com.draderel.unityplugins.notifications;

import android.os.Bundle;

/**
 * Receives the payload of an incoming push message while the game is active. Receivers register
 * with NotificationIntentService.addNotificationReceiver.
 */
public interface INotificationReceiver {
	void onNotificationReceived(Bundle data);
}
