/*
 * Receives the preload result for one BrideTiaVideoAd, stores the loaded video on that ad, and
 * reports success or failure to the bridge by its placement id.
 */
package com.brideTia.brideTiaBridge;

import com.cloudtech.ads.callback.VideoAdLoadListener;
import com.cloudtech.ads.core.CTError;
import com.cloudtech.ads.core.CTVideo;

public class BrideTiaVideoAdLoadListener extends VideoAdLoadListener {

    private BrideTiaBridge _brideTiaBridge;
    private BrideTiaVideoAd _brideTiaVideoAd;

    public BrideTiaVideoAdLoadListener( BrideTiaBridge brideTiaBridge, BrideTiaVideoAd videoAd )
    {
        _brideTiaBridge = brideTiaBridge;
        _brideTiaVideoAd = videoAd;
    }


    @Override
    public void onVideoAdLoaded(CTVideo ctVideo) {
        // A null video leaves any earlier videoAd in place, but success is still sent to Unity.
        if (ctVideo != null) {
            _brideTiaVideoAd.videoAd = ctVideo;
        }

        _brideTiaBridge.Log("onVideoAdLoaded" + ctVideo );
        _brideTiaBridge.OnAdLoadSuccess(_brideTiaVideoAd.getPlacementId());
    }

    @Override
    public void onVideoAdLoadFailed(CTError ctError) {
        _brideTiaBridge.Log("onVideoAdLoadFailed" + ctError.getMsg());
        // Only the message is logged; the error is not stored, and Unity gets just the placement
        // id.
        _brideTiaBridge.OnAdLoadFailed(_brideTiaVideoAd.getPlacementId());
    }
}
