/*
 * Stand-in for the ads SDK's interstitial listener (com.flurry.android.ads.FlurryAdInterstitialListener):
 * the events of an interstitial ad, as the plug-ins implement them.
 */
package com.flurry.android.ads;

public interface FlurryAdInterstitialListener
{
    void onFetched(FlurryAdInterstitial ad);

    void onRendered(FlurryAdInterstitial ad);

    void onDisplay(FlurryAdInterstitial ad);

    void onClose(FlurryAdInterstitial ad);

    void onAppExit(FlurryAdInterstitial ad);

    void onClicked(FlurryAdInterstitial ad);

    void onVideoCompleted(FlurryAdInterstitial ad);

    void onError(FlurryAdInterstitial ad, FlurryAdErrorType type, int code);
}
