/*
 * Stand-in for the Audience ads SDK's AdSettings (com.facebook.ads.AdSettings): keeps the ids of the
 * devices registered as test devices.
 */
package com.facebook.ads;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdSettings
{
    private static final Set<String> testDevices = new LinkedHashSet<String>();

    public static void addTestDevice(String deviceId)
    {
        // Only kept here; the SDK serves test ads to these devices.
        testDevices.add(deviceId);
    }
}
