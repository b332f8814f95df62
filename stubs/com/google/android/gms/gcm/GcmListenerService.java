/*
 * Stand-in for Google Cloud Messaging's listener service (com.google.android.gms.gcm
 * .GcmListenerService): the Service that Google Play services hands each incoming message to,
 * through onMessageReceived(from, data). Here the host plays Google Play services' part.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service
{
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    public void onMessageReceived(String from, Bundle data)
    {
    }
}
