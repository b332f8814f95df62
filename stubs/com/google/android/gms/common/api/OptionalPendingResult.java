/*
 * Stand-in for Google Play services' OptionalPendingResult (com.google.android.gms.common.api): the
 * result of a call, ready at once (isDone and get) or handed to a callback on the main thread.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class OptionalPendingResult<R>
{
    private final R result;

    public OptionalPendingResult(R result)
    {
        this.result = result;
    }

    public boolean isDone()
    {
        return result != null;
    }

    public R get()
    {
        return result;
    }

    public void setResultCallback(final ResultCallback<R> callback)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                callback.onResult(result);
            }
        });
    }
}
