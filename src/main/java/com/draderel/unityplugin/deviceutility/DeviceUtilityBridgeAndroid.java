/*
 * Gives Unity-side code one helper, DownloadImageTask, which runs a single image download through
 * AsyncTask and reports the result through ImageDownloadCallbackInterface. The caller creates the
 * task with its callback and executes it with the URL; only the first URL passed is used.
 */
package com.draderel.unityplugin.deviceutility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Device utilities for Unity: the image download the ad views use.
 */
public class DeviceUtilityBridgeAndroid
{
    public interface ImageDownloadCallbackInterface
    {
        void onImageDownloadFinished(Bitmap image);
    }

    // Downloads and decodes the image at the URL it is given off the UI thread, then hands it to
    // the callback on the UI thread: null when the download or the decoding fails.
    public static class DownloadImageTask extends AsyncTask<String, Void, Bitmap>
    {
        private final ImageDownloadCallbackInterface callback;

        public DownloadImageTask(ImageDownloadCallbackInterface callback)
        {
            this.callback = callback;
        }

        @Override
        protected Bitmap doInBackground(String... urls)
        {
            // try-with-resources closes the stream whether decoding succeeds or not. decodeStream
            // returns null for data it cannot decode, and that null reaches the callback the same
            // way as a failed download.
            try (InputStream stream = new URL(urls[0]).openStream())
            {
                return BitmapFactory.decodeStream(stream);
            }
            catch (IOException e)
            {
                Log.w("DeviceUtilityBridge", "Image download failed: " + e.getMessage());
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap image)
        {
            // onPostExecute runs on the UI thread, so the callback may touch views directly.
            callback.onImageDownloadFinished(image);
        }
    }
}
