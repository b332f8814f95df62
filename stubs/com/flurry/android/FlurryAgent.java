/*
 * Stand-in for the analytics SDK's agent (com.flurry.android.FlurryAgent). Only the members the
 * plug-ins call. It keeps the API key and the current session, records events and settings against
 * it, and reports each as one log line (tag "FlurryAgent"), so that a run and a test can see what
 * was recorded. An event outside a session is reported as not recorded. A session ended less than
 * the continue-session time ago is continued by the next start instead of a new one.
 */
package com.flurry.android;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public final class FlurryAgent
{
    private static final String TAG = "FlurryAgent";

    private static String apiKey;
    private static int session;
    private static boolean active;
    private static Long endedAt;
    private static long continueSessionMillis = 10000;
    private static int pageViews;
    private static final Map<String, Long> timedEvents = new HashMap<String, Long>();
    private static boolean capturing;
    private static Thread.UncaughtExceptionHandler previousHandler;

    private FlurryAgent()
    {
    }

    /**
     * Nothing is sent anywhere: each record is only written to the log, where the SDK sends it to
     * its analytics service.
     */
    private static void report(String what)
    {
        Log.i(TAG, what);
    }

    /** A setting applies to the open session, if any, and to the ones after it. */
    private static void set(String what)
    {
        report(active ? "session " + session + ": " + what : what);
    }

    /** Records an event in the open session, or reports that it was not recorded. */
    private static boolean record(String what)
    {
        if (!active)
        {
            report("not recorded, no session: " + what);
            return false;
        }
        report("session " + session + ": " + what);
        return true;
    }

    public static void init(Context context, String key)
    {
        apiKey = key;
        report("init " + key);
    }

    public static void onStartSession(Context context)
    {
        long now = SystemClock.uptimeMillis();
        if (apiKey == null || apiKey.length() == 0)
        {
            report("session not started: no API key");
        }
        else if (active || (endedAt != null && now - endedAt <= continueSessionMillis))
        {
            active = true;
            report("session " + session + " continued");
        }
        else
        {
            session++;
            active = true;
            pageViews = 0;
            timedEvents.clear();
            report("session " + session + " started for " + apiKey);
        }
    }

    public static void onEndSession(Context context)
    {
        if (active)
        {
            active = false;
            endedAt = SystemClock.uptimeMillis();
            report("session " + session + " ended");
        }
    }

    public static void logEvent(String eventName)
    {
        logEvent(eventName, null, false);
    }

    public static void logEvent(String eventName, Map<String, String> parameters)
    {
        logEvent(eventName, parameters, false);
    }

    public static void logEvent(String eventName, boolean timed)
    {
        logEvent(eventName, null, timed);
    }

    public static void logEvent(String eventName, Map<String, String> parameters, boolean timed)
    {
        String params = parameters == null ? "{}" : new TreeMap<String, String>(parameters).toString();
        if (record((timed ? "timed event " : "event ") + eventName + " " + params) && timed)
        {
            timedEvents.put(eventName, SystemClock.uptimeMillis());
        }
    }

    public static void endTimedEvent(String eventName)
    {
        Long began = active ? timedEvents.remove(eventName) : null;
        if (began == null)
        {
            report("not recorded, " + (active ? "not started" : "no session") + ": end timed event " + eventName);
        }
        else
        {
            record("end timed event " + eventName + " after " + (SystemClock.uptimeMillis() - began) + " ms");
        }
    }

    public static void onError(String errorId, String message, String errorClass)
    {
        record("error " + errorId + " " + errorClass + ": " + message);
    }

    public static void onPageView()
    {
        if (active)
        {
            pageViews++;
        }
        record("page view " + pageViews);
    }

    public static void setUserId(String userId)
    {
        set("user id " + userId);
    }

    public static void setAge(int age)
    {
        set("age " + age);
    }

    public static void setGender(byte gender)
    {
        set("gender " + gender);
    }

    public static void setContinueSessionMillis(long milliseconds)
    {
        continueSessionMillis = milliseconds;
        set("continue session millis " + milliseconds);
    }

    /** While on, an uncaught exception is recorded as an error before the previous handler gets it. */
    public static void setCaptureUncaughtExceptions(boolean capture)
    {
        if (capture && !capturing)
        {
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
            {
                public void uncaughtException(Thread thread, Throwable e)
                {
                    onError("uncaught", e.getMessage(), e.getClass().getName());
                    if (previousHandler != null)
                    {
                        previousHandler.uncaughtException(thread, e);
                    }
                }
            });
        }
        else if (!capture && capturing)
        {
            Thread.setDefaultUncaughtExceptionHandler(previousHandler);
        }
        capturing = capture;
        set("capture uncaught exceptions " + capture);
    }

    /**
     * Only reported; the SDK turns its own log output on or off with this, while every report here
     * is logged regardless.
     */
    public static void setLogEnabled(boolean enabled)
    {
        set("log enabled " + enabled);
    }
}
