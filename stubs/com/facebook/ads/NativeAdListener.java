/*
 * Stand-in for the Audience ads SDK's NativeAdListener (com.facebook.ads.NativeAdListener): a native
 * ad's callbacks, which also report when its images are downloaded.
 */
package com.facebook.ads;

public interface NativeAdListener extends AdListener
{
    void onMediaDownloaded(Ad ad);
}
