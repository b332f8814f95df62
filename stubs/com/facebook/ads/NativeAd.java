/*
 * Stand-in for the Audience ads SDK's NativeAd (com.facebook.ads.NativeAd): loads for its placement
 * (see NetworkAd) a creative made from the placement id (texts naming it, images in a colour taken
 * from it). The view registered for interaction reports a click on it, or on a clickable view in it,
 * and logs the impression once it is shown (is attached to a window), or an error if the ad has
 * expired by then.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

public class NativeAd extends NetworkAd
{
    private NativeAdListener listener;
    private String title;
    private String body;
    private String callToAction;
    private String socialContext;
    private Bitmap icon;
    private Bitmap coverImage;

    public NativeAd(Context context, String placementId)
    {
        super(context, placementId);
    }

    public void setAdListener(NativeAdListener listener)
    {
        this.listener = listener;
    }

    @Override
    AdListener listener()
    {
        return listener;
    }

    @Override
    void onLoaded()
    {
        int hash = getPlacementId().hashCode();
        title = "Ad for " + getPlacementId();
        body = "Served for placement " + getPlacementId() + ".";
        callToAction = "Learn More";
        socialContext = (hash & 0xFFFF) + " people like this";
        icon = image(128, 128, 0xFF000000 | hash);
        coverImage = image(1200, 628, 0xFF000000 | ~hash);
        listener.onMediaDownloaded(this);
        listener.onAdLoaded(this);
    }

    private static Bitmap image(int width, int height, int colour)
    {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        return bitmap;
    }

    public String getAdTitle()
    {
        return title;
    }

    public String getAdBody()
    {
        return body;
    }

    public String getAdCallToAction()
    {
        return callToAction;
    }

    public String getAdSocialContext()
    {
        return socialContext;
    }

    public Bitmap getAdIcon()
    {
        return icon;
    }

    public Bitmap getAdCoverImage()
    {
        return coverImage;
    }

    public void registerViewForInteraction(View view)
    {
        View.OnClickListener click = new View.OnClickListener()
        {
            public void onClick(View v)
            {
                listener.onAdClicked(NativeAd.this);
            }
        };
        view.setOnClickListener(click);
        if (view instanceof ViewGroup)
        {
            registerClickables((ViewGroup) view, click);
        }
        // Any attach counts as shown here; the SDK logs the impression only once the view is
        // actually visible on screen.
        if (view.isAttachedToWindow())
        {
            shown();
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
        {
            public void onViewAttachedToWindow(View v)
            {
                v.removeOnAttachStateChangeListener(this);
                shown();
            }

            public void onViewDetachedFromWindow(View v)
            {
            }
        });
    }

    // The clickable views in the registered one, such as the call-to-action button.
    private void registerClickables(ViewGroup group, View.OnClickListener click)
    {
        for (int i = 0; i < group.getChildCount(); i++)
        {
            View child = group.getChildAt(i);
            if (child.isClickable())
            {
                child.setOnClickListener(click);
            }
            if (child instanceof ViewGroup)
            {
                registerClickables((ViewGroup) child, click);
            }
        }
    }

    private void shown()
    {
        if (isAdInvalidated())
        {
            expired();
        }
        else
        {
            listener.onLoggingImpression(this);
        }
    }
}
