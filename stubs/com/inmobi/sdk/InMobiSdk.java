/*
 * Stand-in for the interstitial network's SDK entry point (com.inmobi.sdk.InMobiSdk). Only the members
 * the bridge uses: init keeps the account id it is given, setLogLevel keeps the level, and both log
 * what they were told.
 */
package com.inmobi.sdk;

import android.content.Context;
import android.util.Log;

public class InMobiSdk
{
    public enum LogLevel
    {
        NONE, DEBUG
    }

    private static String accountId;
    private static LogLevel logLevel = LogLevel.NONE;

    public static void init(Context context, String accountId)
    {
        InMobiSdk.accountId = accountId;
        Log.i("InMobiSdk", "initialised for account " + accountId + " in " + context.getPackageName());
    }

    public static void setLogLevel(LogLevel level)
    {
        logLevel = level;
        Log.i("InMobiSdk", "log level " + logLevel + (accountId == null ? " (not initialised yet)" : ""));
    }
}
