/*
 * Stand-in for the Audience ads SDK's AdListener (com.facebook.ads.AdListener): the callbacks that
 * native and rewarded video ads share.
 */
package com.facebook.ads;

public interface AdListener
{
    void onAdLoaded(Ad ad);

    void onError(Ad ad, AdError adError);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
