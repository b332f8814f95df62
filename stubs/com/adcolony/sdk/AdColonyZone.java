/*
 * Stand-in for the video ad SDK's zone (com.adcolony.sdk.AdColonyZone): valid when the app was
 * configured with it.
 */
package com.adcolony.sdk;

public class AdColonyZone
{
    private final boolean valid;

    AdColonyZone(boolean valid)
    {
        this.valid = valid;
    }

    public boolean isValid()
    {
        return valid;
    }
}
