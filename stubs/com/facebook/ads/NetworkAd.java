/*
 * Part of the stand-in for the Audience ads SDK (com.facebook.ads): what its ads share. A request is
 * answered on the main thread, as the network's answer would be: with a network error while the
 * device has no connection, else the ad is loaded for its placement. A loaded ad expires after an
 * hour; an expired or destroyed ad is invalidated.
 */
package com.facebook.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

abstract class NetworkAd implements Ad
{
    static final int NETWORK_ERROR = 1000;
    static final int AD_EXPIRED = 3001;
    private static final long LIFETIME_MILLIS = 60 * 60 * 1000L;

    final Context context;
    private final String placementId;
    final Handler handler = new Handler(Looper.getMainLooper());
    boolean loaded;
    boolean destroyed;
    private long loadedAt;

    NetworkAd(Context context, String placementId)
    {
        this.context = context;
        this.placementId = placementId;
    }

    abstract AdListener listener();

    // Takes the loaded ad's content and reports the load.
    abstract void onLoaded();

    public String getPlacementId()
    {
        return placementId;
    }

    public void loadAd()
    {
        handler.post(new Runnable()
        {
            public void run()
            {
                ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo network = connectivity.getActiveNetworkInfo();
                // A missing connection is the only failure here; the network can also answer with
                // no fill.
                if (network == null || !network.isConnected())
                {
                    listener().onError(NetworkAd.this, new AdError(NETWORK_ERROR, "Network Error"));
                    return;
                }
                loaded = true;
                loadedAt = SystemClock.elapsedRealtime();
                onLoaded();
            }
        });
    }

    public boolean isAdLoaded()
    {
        return loaded && !destroyed;
    }

    public boolean isAdInvalidated()
    {
        return destroyed || (loadedAt > 0 && SystemClock.elapsedRealtime() - loadedAt > LIFETIME_MILLIS);
    }

    public void destroy()
    {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }

    void expired()
    {
        listener().onError(this, new AdError(AD_EXPIRED, "Ad expired"));
    }
}
