/*
 * Checks DeviceUtilityBridgeAndroid.DownloadImageTask: given a URL string, it reads and decodes an
 * image and hands the Bitmap, or null, to its callback. The callback only runs on the UI thread.
 * download therefore waits for the background work with get and then idles. Each result is
 * appended to arrived in call order, so tests can match results to downloads by position.
 */
package com.draderel.unityplugin.deviceutility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.net.Uri;

import com.draderel.unityutilities.UnityTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DeviceUtilityBridgeAndroidTest extends UnityTest
{
    /**
     * Each callback result, in the order the downloads were made; a new list for each test.
     */
    private final List<Bitmap> arrived = new ArrayList<Bitmap>();

    private void download(String url) throws Exception
    {
        DeviceUtilityBridgeAndroid.DownloadImageTask task = new DeviceUtilityBridgeAndroid.DownloadImageTask(
                new DeviceUtilityBridgeAndroid.ImageDownloadCallbackInterface()
                {
                    @Override
                    public void onImageDownloadFinished(Bitmap image)
                    {
                        arrived.add(image);
                    }
                });
        // get blocks until the background work ends. idle then runs the callback posted to the UI
        // thread, so arrived is filled by the time download returns.
        task.execute(url).get();
        idle();
    }

    @Test
    public void downloadedImageArrivesAsBitmapOnUiThread() throws Exception
    {
        File png = new File(activity.getCacheDir(), "served.png");
        try (OutputStream out = new FileOutputStream(png))
        {
            // A 7x5 bitmap written as PNG. Reading back 7 and 5 shows the bytes were really
            // decoded.
            Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        download(Uri.fromFile(png).toString());
        assertEquals(1, arrived.size());
        assertEquals(7, arrived.get(0).getWidth());
        assertEquals(5, arrived.get(0).getHeight());
    }

    @Test
    public void unreadableOrUndecodableImageArrivesAsNull() throws Exception
    {
        // As on a device: data that is no image decodes to null.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File text = new File(activity.getCacheDir(), "not-an-image.txt");
        try (OutputStream out = new FileOutputStream(text))
        {
            out.write("plain text".getBytes("UTF-8"));
        }
        // A missing file, a file that is not an image, and a string that is no URL each reach the
        // callback as null, in that order.
        download(Uri.fromFile(new File(activity.getCacheDir(), "missing.png")).toString());
        download(Uri.fromFile(text).toString());
        download("no url");
        assertEquals(3, arrived.size());
        assertNull(arrived.get(0));
        assertNull(arrived.get(1));
        assertNull(arrived.get(2));
    }
}
