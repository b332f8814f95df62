/*
 * Stand-in for Google Play services' availability check (com.google.android.gms.common
 * .GooglePlayServicesUtil). The service counts as installed when the package com.google.android.gms
 * is known to the PackageManager.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public final class GooglePlayServicesUtil
{
    private static final String PACKAGE = "com.google.android.gms";

    public static int isGooglePlayServicesAvailable(Context context)
    {
        try
        {
            // This only checks that the package is installed, so this stub never returns
            // SERVICE_VERSION_UPDATE_REQUIRED or SERVICE_DISABLED, which the real check gives for
            // an outdated or disabled Google Play services.
            context.getPackageManager().getPackageInfo(PACKAGE, 0);
            return ConnectionResult.SUCCESS;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    public static String getErrorString(int errorCode)
    {
        switch (errorCode)
        {
            case ConnectionResult.SUCCESS: return "SUCCESS";
            case ConnectionResult.SERVICE_MISSING: return "SERVICE_MISSING";
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED: return "SERVICE_VERSION_UPDATE_REQUIRED";
            case ConnectionResult.SERVICE_DISABLED: return "SERVICE_DISABLED";
            default: return "UNKNOWN_ERROR_CODE(" + errorCode + ")";
        }
    }

    public static boolean isUserRecoverableError(int errorCode)
    {
        return errorCode == ConnectionResult.SERVICE_MISSING
                || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || errorCode == ConnectionResult.SERVICE_DISABLED;
    }

    // Says what is wrong and offers the store page of the service, started for requestCode.
    public static Dialog getErrorDialog(int errorCode, final Activity activity, final int requestCode)
    {
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage(getErrorString(errorCode))
                .setPositiveButton("Get Google Play services", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE)), requestCode);
                    }
                })
                .create();
    }
}
