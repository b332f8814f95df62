package com.draderel.kiloointerstitialplugin;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.draderel.interstitialplugin.R;
import com.unity3d.player.UnityPlayer;

public class DraderelInterstitialPlugin
{
    //region -- Private Variables --

    private boolean _logging = true;

    private InterstitialPluginListener _listener;

    RelativeLayout adLayout;

    private RelativeLayout fullInterstitialLayout = null;

    View currentAd;
    private RelativeLayout.LayoutParams layoutParameters = null;
    private String currentAdIdentifier = "";

    //endregion

    //region -- Public Methods and Variables --

    private String logTag = "DraderelInterstitialPlugin";

    // Allows plugin listeners. You must implement this interface to receive plugin callbacks
    public interface InterstitialPluginListener {
        void onInterstitialShown(String AdIdentifier);
        void onInterstitialClosed(String AdIdentifier);
    }

    // Allows the controlling class to receive plugin callbacks. You must implement this interface
    public void SetListener(InterstitialPluginListener listener)
    {
        _listener = listener;
    }

    // Sets the log tag for this plugin. All log messages use this tag in the Logcat.
    public void SetLogTag(String LogTag)
    {
        logTag = LogTag;
    }

    //endregion

    //region -- Setup and callbacks --

    RelativeLayout mainInterstitialLayout;

    public void getAdVariables()
    {
        // Setup runs once, so repeated Init calls reuse the same frame, layers and listeners.
        if (fullInterstitialLayout == null)
        {
            // Create tmp layout
            final RelativeLayout RL = new RelativeLayout(UnityPlayer.currentActivity.getApplicationContext());

            LayoutInflater inflater = LayoutInflater.from(UnityPlayer.currentActivity);
            // With attachToRoot false the frame gets RL's layout params but no parent, so it is
            // added to RL by hand on the next line.
            fullInterstitialLayout = (RelativeLayout)inflater.inflate(R.layout.interstitial_frame_layout, RL,false);

            RL.addView(fullInterstitialLayout);

            // With no focused view there is none to take the back key; the exit button still closes.
            View focusedView = UnityPlayer.currentActivity.getCurrentFocus();
            if (focusedView != null) focusedView.setOnKeyListener(new View.OnKeyListener()
            {
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the key release while an ad is in the frame counts, so one back press
                    // closes the ad once; returning true consumes it.
                    if(event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK && adLayout.getChildCount() > 0){
                        log("Back button clicked");
                        CloseInterstitalAd();
                        return true;
                    }
                    return false;
                }
            });

            mainInterstitialLayout = fullInterstitialLayout.findViewById(R.id.mainLayer);
            adLayout = fullInterstitialLayout.findViewById(R.id.adLayer);


            log("Setup ad variables");

            ImageButton rightButton = fullInterstitialLayout.findViewById(R.id.exitButton);
            rightButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    log("Exit clicked");
                    CloseInterstitalAd();
                }
            });
        }
    }

    //endregion

    //region -- Public API --

    // Must be called before showing an ad.
    public void Init()
    {

        log("Init");

        getAdVariables();

        log("Create layout");

        layoutParameters = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );

    }

    // Shows the interstitial ad. adView must be a valid ad. Identifier is passed back in the listener callbacks
    public void ShowInterstitialAd(final View adView, String Identifier){
        log("ShowInterstitialAd");
        // adLayout is set only in getAdVariables, so this also shows whether Init has run.
        if (adLayout == null) {
            log("adLayout is null. Did you remember to call Init");
            return;
        }
        if (adView == null) {
            log("adView is null");
            return;
        }

        currentAd = adView;

        // Center the ad on the screen
        DisplayMetrics metrics = new DisplayMetrics();
        UnityPlayer.currentActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // adView's layout params need explicit pixel sizes. For example, a 320x480 ad on a
        // 1080x1920 screen gets margins (1080-320)/2=380 and (1920-480)/2=720.
        layoutParameters.leftMargin = (metrics.widthPixels - adView.getLayoutParams().width)/2;
        layoutParameters.topMargin = (metrics.heightPixels - adView.getLayoutParams().height)/2;

        mainInterstitialLayout.setLayoutParams(layoutParameters);
        // The ad layer takes the ad's size, and the ad fills it with MATCH_PARENT.
        adLayout.setLayoutParams(adView.getLayoutParams());

        // Stored so the close callback reports the same identifier as the show callback.
        currentAdIdentifier = Identifier;
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                log("Adding ad to frame");
                adLayout.addView(adView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                // A view can have only one parent. The frame still sits in RL or in a previous
                // content view, and addContentView throws if it is not detached first.
                if (fullInterstitialLayout.getParent() != null)
                {
                    log("Removing old view");
                    ((ViewGroup)fullInterstitialLayout.getParent()).removeView(fullInterstitialLayout);
                }

                log("Add view to unity");
                UnityPlayer.currentActivity.addContentView(fullInterstitialLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                _listener.onInterstitialShown(currentAdIdentifier);
            }
        });
    }

    public void CloseInterstitalAd() {
        log("CloseInterstitalAd");
        // Views may only change on the UI thread; there this runs at once.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (fullInterstitialLayout.getParent() != null)
                {
                    log("Removing old view");
                    ((ViewGroup)fullInterstitialLayout.getParent()).removeView(fullInterstitialLayout);
                }
                // The ad is detached too, so the same view can be added again on the next show.
                adLayout.removeView(currentAd);
                _listener.onInterstitialClosed(currentAdIdentifier);
            }
        });
    }

    //endregion

    //region -- Logging --

    private void log(String message)
    {
        if (_logging) {
            Log.i(logTag, "[DraderelInterstitialPlugin] " + message);
        }
    }

    private void logError(String message)
    {
        if (_logging) {
            Log.e(logTag, "[DraderelInterstitialPlugin] " + message);
        }
    }

    //endregion
}
