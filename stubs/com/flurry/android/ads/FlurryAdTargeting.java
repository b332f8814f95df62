/*
 * Stand-in for the ads SDK's targeting (com.flurry.android.ads.FlurryAdTargeting): keeps the location
 * and the test-ads switch that a fetch sends with its request.
 */
package com.flurry.android.ads;

public class FlurryAdTargeting
{
    private Float latitude;
    private Float longitude;
    private boolean testAds;

    public void setLocation(float latitude, float longitude)
    {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public void setEnableTestAds(boolean testAds)
    {
        this.testAds = testAds;
    }

    @Override
    public String toString()
    {
        return (testAds ? "test ads" : "live ads") + (latitude == null ? ", no location" : ", location " + latitude + "," + longitude);
    }
}
