/*
 * Stand-in for the CloudTech ad SDK's service (com.cloudtech.ads.core.CTService). Only the members
 * the bridge calls: init remembers the app; getAdvanceNative fills a native ad for the slot it is
 * asked for and reports it to the listener on the main thread, as a network answer would arrive. A
 * blank slot, or a request before init, gets no ad (onAdviewGotAdFail).
 */
package com.cloudtech.ads.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.cloudtech.ads.callback.CTAdEventListener;
import com.cloudtech.ads.enums.CTImageRatioType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CTService
{
    private static Context appContext;

    // The default slot is not preloaded here; ads are asked for by slot.
    public static void init(Context context, String defaultSlotId)
    {
        appContext = context.getApplicationContext();
    }

    public static void getAdvanceNative(String slotId, Context context, CTImageRatioType ratio, final CTAdEventListener listener)
    {
        CTAdvanceNative ad;
        if (appContext == null)
        {
            ad = new CTAdvanceNative(slotId, "CTService.init was not called");
        }
        else if (slotId == null || slotId.trim().isEmpty())
        {
            ad = new CTAdvanceNative(slotId, "no ad for a blank slot");
        }
        else
        {
            try
            {
                ad = new CTAdvanceNative(slotId, ratio, writeAdChoicesIcon(context), listener);
            }
            catch (IOException e)
            {
                ad = new CTAdvanceNative(slotId, e.getMessage());
            }
        }
        final CTAdvanceNative result = ad;
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {
                if (result.isLoaded())
                {
                    listener.onAdviewGotAdSucceed(result);
                }
                else
                {
                    listener.onAdviewGotAdFail(result);
                }
            }
        });
    }

    // The AdChoices icon a network would serve: a PNG in the app's cache, reached by a file: URL.
    private static String writeAdChoicesIcon(Context context) throws IOException
    {
        File file = new File(context.getCacheDir(), "ct_adchoices.png");
        try (OutputStream out = new FileOutputStream(file))
        {
            CTAdvanceNative.image(16, 16, 0xFF808080).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file).toString();
    }
}
