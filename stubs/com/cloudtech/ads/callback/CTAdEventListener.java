/*
 * Stand-in for the CloudTech ad SDK's native ad listener (com.cloudtech.ads.callback.CTAdEventListener).
 */
package com.cloudtech.ads.callback;

import com.cloudtech.ads.core.CTNative;
import com.cloudtech.ads.vo.AdsNativeVO;

public abstract class CTAdEventListener
{
    public abstract void onAdviewGotAdSucceed(CTNative ad);

    public abstract void onAdsVoGotAdSucceed(AdsNativeVO adsNativeVO);

    public abstract void onInterstitialLoadSucceed(CTNative ad);

    public abstract void onAdviewGotAdFail(CTNative ad);

    public abstract void onAdviewIntoLandpage(CTNative ad);

    public abstract void onStartLandingPageFail(CTNative ad);

    public abstract void onAdviewDismissedLandpage(CTNative ad);

    public abstract void onAdviewClicked(CTNative ad);

    public abstract void onAdviewClosed(CTNative ad);

    public abstract void onAdviewDestroyed(CTNative ad);
}
