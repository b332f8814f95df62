/*
 * Gives a placement's ad one shape: its id, a loaded check, load and show.
 */
package com.brideTia.brideTiaBridge;

/**
 * One ad of a placement; BrideTiaBridge keeps one per placement id.
 */
public interface IBrideTiaAd {

    String getPlacementId();

    boolean isAdLoaded();

    void load();

    void show();
}
