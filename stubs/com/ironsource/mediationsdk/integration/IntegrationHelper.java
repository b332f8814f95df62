/*
 * Stand-in for the mediation SDK's integration check (com.ironsource.mediationsdk.integration.IntegrationHelper):
 * logs whether the app holds the network permissions ads need.
 */
package com.ironsource.mediationsdk.integration;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

public class IntegrationHelper
{
    /**
     * Checks only the two network permissions, unlike the SDK's helper, which also checks the
     * mediation adapters.
     */
    public static void validateIntegration(Activity activity)
    {
        for (String permission : new String[] { Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE })
        {
            boolean held = activity.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            Log.i("IntegrationHelper", permission + (held ? " - VERIFIED" : " - MISSING"));
        }
    }
}
