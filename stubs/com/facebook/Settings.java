/*
 * Stand-in for the Facebook SDK's Settings: keeps the logging behaviours switched on.
 */
package com.facebook;

import java.util.EnumSet;
import java.util.Set;

public final class Settings
{
    private static final Set<LoggingBehavior> loggingBehaviors = EnumSet.noneOf(LoggingBehavior.class);

    public static void addLoggingBehavior(LoggingBehavior behavior)
    {
        loggingBehaviors.add(behavior);
    }

    public static void clearLoggingBehaviors()
    {
        loggingBehaviors.clear();
    }

    static boolean isLoggingBehaviorEnabled(LoggingBehavior behavior)
    {
        return loggingBehaviors.contains(behavior);
    }
}
