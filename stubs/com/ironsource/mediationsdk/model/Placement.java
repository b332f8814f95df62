/*
 * Stand-in for the mediation SDK's placement (com.ironsource.mediationsdk.model.Placement): the
 * placement an ad was shown for, by name.
 */
package com.ironsource.mediationsdk.model;

/**
 * Carries no reward name or amount, unlike the SDK's.
 */
public class Placement
{
    private final String placementName;

    public Placement(String placementName)
    {
        this.placementName = placementName;
    }

    public String getPlacementName()
    {
        return placementName;
    }
}
