/*
 * Stand-in for the ads SDK's error kinds (com.flurry.android.ads.FlurryAdErrorType), as the plug-ins
 * receive them in FlurryAdInterstitialListener.onError.
 */
package com.flurry.android.ads;

public enum FlurryAdErrorType
{
    /**
     * The SDK also has FETCH and CLICK.
     */
    RENDER
}
