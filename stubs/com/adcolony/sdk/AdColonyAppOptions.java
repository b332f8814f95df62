/*
 * Stand-in for the video ad SDK's app options (com.adcolony.sdk.AdColonyAppOptions): keeps the
 * requested ad orientation.
 */
package com.adcolony.sdk;

public class AdColonyAppOptions
{
    int requestedAdOrientation;

    public AdColonyAppOptions setRequestedAdOrientation(int orientation)
    {
        requestedAdOrientation = orientation;
        return this;
    }
}
