/*
 * Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common): the outcome
 * of a connection or of an availability check, as an error code. The failures this stand-in
 * reports (a missing service) come with no resolution to start.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult
{
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;

    private final int errorCode;

    public ConnectionResult(int errorCode)
    {
        this.errorCode = errorCode;
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    public String getErrorMessage()
    {
        return GooglePlayServicesUtil.getErrorString(errorCode);
    }

    public boolean hasResolution()
    {
        // Always false here, since no result in this stub carries a PendingIntent; the real class
        // answers true when a failure comes with one to start.
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException
    {
        throw new IntentSender.SendIntentException("No resolution for " + getErrorMessage());
    }
}
