/*
 * Stand-in for the video ad SDK's interstitial (com.adcolony.sdk.AdColonyInterstitial): an ad for one
 * zone that shows once, on the main thread: onOpened, the reward to the reward listener, onClosed;
 * after that it is expired.
 */
package com.adcolony.sdk;

public class AdColonyInterstitial
{
    private final String zoneId;
    private final AdColonyInterstitialListener listener;
    private boolean shown;
    private boolean expired;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener)
    {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    public String getZoneID()
    {
        return zoneId;
    }

    public boolean isExpired()
    {
        return expired;
    }

    public boolean show()
    {
        if (shown || expired)
        {
            return false;
        }
        shown = true;
        // The callbacks fire back to back with no ad screen; the real SDK opens a full-screen ad
        // and waits for the user to close it.
        AdColony.post(() ->
        {
            listener.onOpened(this);
            if (AdColony.rewardListener != null)
            {
                AdColony.rewardListener.onReward(new AdColonyReward(true));
            }
            listener.onClosed(this);
            expired = true;
        });
        return true;
    }
}
