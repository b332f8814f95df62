/*
 * Stand-in for Google Cloud Messaging's client (com.google.android.gms.gcm.GoogleCloudMessaging):
 * registers the app for push messages from its senders. The registration id is a hash of the sender
 * ids, the app's package and the app's count of registrations; it is kept in the app's preferences
 * and given again until unregister() drops it.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

public class GoogleCloudMessaging
{
    private static final String PREFS = "com.google.android.gms.gcm";

    private final Context context;

    private GoogleCloudMessaging(Context context)
    {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context)
    {
        // This returns a new object on every call, while the real getInstance keeps one instance;
        // all state sits in the preferences, so callers see the same ids either way.
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    public String register(String... senderIds) throws IOException
    {
        String senders = TextUtils.join(",", senderIds);
        SharedPreferences store = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (senders.equals(store.getString("senders", null)))
        {
            return store.getString("registrationId", null);
        }
        int count = store.getInt("count", 0) + 1;
        String registrationId;
        try
        {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest((senders + "/" + context.getPackageName() + "/" + count).getBytes("UTF-8"));
            registrationId = Base64.encodeToString(hash, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        }
        catch (GeneralSecurityException e)
        {
            throw new IOException(e);
        }
        store.edit().putString("senders", senders).putString("registrationId", registrationId).putInt("count", count).commit();
        return registrationId;
    }

    public void unregister() throws IOException
    {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove("senders").remove("registrationId").commit();
    }
}
