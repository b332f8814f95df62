/*
 * Stand-in for the ads SDK's interstitial ad (com.flurry.android.ads.FlurryAdInterstitial). fetchAd
 * requests an ad for the ad space with the targeting set, logs the request (tag "FlurryAgent") and
 * answers onFetched on the main thread. displayAd shows the ad in a full-screen dialog
 * (onRendered, onDisplay); a tap on it is a click (onClicked), and closing it (back key) gives
 * onClose. An ad is ready from its fetch until it is displayed.
 */
package com.flurry.android.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

public class FlurryAdInterstitial
{
    private final Context context;
    private final String adSpace;
    private FlurryAdInterstitialListener listener;
    private FlurryAdTargeting targeting = new FlurryAdTargeting();
    private String creative;
    private boolean ready;

    public FlurryAdInterstitial(Context context, String adSpace)
    {
        this.context = context;
        this.adSpace = adSpace;
    }

    public String getAdSpace()
    {
        return adSpace;
    }

    public void setListener(FlurryAdInterstitialListener listener)
    {
        this.listener = listener;
    }

    public void setTargeting(FlurryAdTargeting targeting)
    {
        this.targeting = targeting;
    }

    public void fetchAd()
    {
        final String request = targeting.toString();
        Log.i("FlurryAgent", "ad fetch for " + adSpace + ": " + request);
        // Every fetch is filled here; the SDK can answer with onError of type FETCH when no ad is
        // available.
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {
                creative = "Ad for " + adSpace + " (" + request + ")";
                ready = true;
                listener.onFetched(FlurryAdInterstitial.this);
            }
        });
    }

    public boolean isReady()
    {
        return ready;
    }

    public void displayAd()
    {
        if (!ready)
        {
            listener.onError(this, FlurryAdErrorType.RENDER, 0);
            return;
        }
        ready = false;
        TextView view = new TextView(context);
        view.setText(creative);
        view.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                listener.onClicked(FlurryAdInterstitial.this);
            }
        });
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(view);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            public void onDismiss(DialogInterface d)
            {
                listener.onClose(FlurryAdInterstitial.this);
            }
        });
        listener.onRendered(this);
        dialog.show();
        listener.onDisplay(this);
    }
}
