/*
 * Builds the view for a native ad shown as an interstitial. It inflates the ad layout into a new
 * RelativeLayout, sizes it from the requested width, lets the SDK fill the icon and media images,
 * downloads the ad-choices icon in the background, and sets the texts. It then registers the
 * layout as the click area and opens the ad-choices link in a browser when that icon is tapped. It
 * returns null when there is no ad. BrideTiaInterstitialAd calls it from runOnUiThread, as view
 * creation requires.
 */
package com.brideTia.brideTiaBridge;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloudtech.ads.core.CTAdvanceNative;
import com.draderel.unityplugin.deviceutility.DeviceUtilityBridgeAndroid;
import com.draderel.brideTia.R;
import com.unity3d.player.UnityPlayer;

public class BrideTiaCustomAdView {

    /**
     * Overwritten on every call, so it holds only the most recently built layout.
     */
    private static LinearLayout adView;

    private static void log(String s){
        Log.i("BrideTiaAdsBridge", "[BrideTiaCustomAdView] " + s);
    }

    public static View getAdView(CTAdvanceNative  nativeAd, int width) {
        if(nativeAd == null)
        {
            log("nativeAd is null");
            return null;
        }
        log("Creating new view");
        // The container uses the application context, while the inflater below uses the activity.
        final RelativeLayout newView = new RelativeLayout(UnityPlayer.currentActivity.getApplicationContext());
        log("Creating inflator");
        LayoutInflater inflator = LayoutInflater.from(UnityPlayer.currentActivity);
        log("Inflating");
        // Passing false returns the inflated layout without attaching it, so it is added
        // explicitly on the next step.
        adView = (LinearLayout) inflator.inflate(R.layout.bridetia_ad_layout, newView, false);
        log("Adding ad view to new view");
        newView.addView(adView);
        // Height is a square media area 20 narrower than the ad plus 30 for text: width 600 gives
        // 580 + 30 = 610.
        int calculatedHeight = (width - 20) * 1/*image ratio*/ + 30/*Text*/;
        adView.setLayoutParams(new RelativeLayout.LayoutParams(width, calculatedHeight));
        // The container gets the same params object, so both views share the computed size.
        newView.setLayoutParams(adView.getLayoutParams());
        log("Finding ad elements");
        final ImageView img = adView.findViewById(R.id.native_ad_media);
        final ImageView icon = adView.findViewById(R.id.native_ad_icon);
        final TextView title = adView.findViewById(R.id.native_ad_title);
        final TextView desc = adView.findViewById(R.id.native_ad_body);
        final Button click = adView.findViewById(R.id.native_ad_call_to_action);
        final ImageView adChoice = adView.findViewById(R.id.ad_choices_container);
        log("Getting image urls");
        nativeAd.setIconImage(icon);
        nativeAd.setLargeImage(img);
        // The icon arrives later through the callback, so the ad-choices view stays empty until
        // the download finishes.
        new DeviceUtilityBridgeAndroid.DownloadImageTask(new DeviceUtilityBridgeAndroid.ImageDownloadCallbackInterface(){
            @Override
            public void onImageDownloadFinished(Bitmap image) {
                log("AdChoice image downloaded");
                adChoice.setImageBitmap(image);
            }
        }).execute(nativeAd.getAdChoiceIconUrl());

        log("Setting Text");
        title.setText(nativeAd.getTitle());
        desc.setText(nativeAd.getDesc());
        click.setText(nativeAd.getButtonStr());
        // The return value is not used.
        nativeAd.getOfferType();
        log("Setting clicks");
        // The whole layout becomes the click area, and clicks come back through the SDK listener
        // as onAdviewClicked.
        nativeAd.registeADClickArea(adView);
        log("Setting listener");
        // The URL is read once here, so a tap opens the link the ad had when the view was built.
        final String adChoiceUrl = nativeAd.getAdChoiceLinkUrl();
        adChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log("AdChoice has been clicked, should show: " + adChoiceUrl);
                // Any exception while opening the link is logged and swallowed, so a tap never
                // propagates an error into Unity.
                try {
                    final Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(adChoiceUrl));
                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    UnityPlayer.currentActivity.startActivity(browserIntent);
                } catch (Exception ex) {
                    log("openChoicesLink failed::" + ex.getMessage());
                }
            }
        });
        log("Returning");
        return newView;
    }
}
