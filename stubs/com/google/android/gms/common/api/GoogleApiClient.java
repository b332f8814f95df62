/*
 * Stand-in for Google Play services' GoogleApiClient (com.google.android.gms.common.api): a client
 * built with its callbacks, listeners and the options of each Api. connect() answers on the main
 * thread: connected when Google Play services is installed, else failed with SERVICE_MISSING.
 * disconnect() ends the connection, and a connect still waiting answers no more.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleApiClient
{
    public interface ConnectionCallbacks
    {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener
    {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder
    {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> listeners = new ArrayList<OnConnectionFailedListener>();
        private final Map<Api<?>, Object> apiOptions = new HashMap<Api<?>, Object>();

        public Builder(Context context)
        {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback)
        {
            callbacks.add(callback);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener)
        {
            listeners.add(listener);
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options)
        {
            apiOptions.put(api, options);
            return this;
        }

        public GoogleApiClient build()
        {
            return new GoogleApiClient(this);
        }
    }

    private final Builder built;
    private boolean connected;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private GoogleApiClient(Builder built)
    {
        this.built = built;
    }

    public Context getContext()
    {
        return built.context;
    }

    // The options the client was built with for the api, read by the services it is used with.
    @SuppressWarnings("unchecked")
    public <O> O getApiOptions(Api<O> api)
    {
        return (O) built.apiOptions.get(api);
    }

    public void connect()
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(built.context);
                // The outcome here depends only on the package being installed, and this stub
                // never calls onConnectionSuspended, which Google Play services calls when its
                // service connection is lost.
                connected = errorCode == ConnectionResult.SUCCESS;
                if (connected)
                {
                    for (ConnectionCallbacks callback : built.callbacks)
                    {
                        callback.onConnected(null);
                    }
                }
                else
                {
                    for (OnConnectionFailedListener listener : built.listeners)
                    {
                        listener.onConnectionFailed(new ConnectionResult(errorCode));
                    }
                }
            }
        });
    }

    public void disconnect()
    {
        connected = false;
        handler.removeCallbacksAndMessages(null);
    }

    public boolean isConnected()
    {
        return connected;
    }
}
