/*
 * Stand-in for the Audience ads SDK's Ad (com.facebook.ads.Ad): what every ad of the network tells
 * its listener, here only its placement id.
 */
package com.facebook.ads;

public interface Ad
{
    String getPlacementId();
}
