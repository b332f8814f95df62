/*
 * Stand-in for the CloudTech ad SDK's advanced native ad (com.cloudtech.ads.core.CTAdvanceNative):
 * words made from its slot, placeholder images in the slot's own colour, an AdChoices icon URL and
 * link, and a click area (a view and every view inside it) that reports onAdviewClicked to the
 * listener that asked for the ad.
 */
package com.cloudtech.ads.core;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cloudtech.ads.callback.CTAdEventListener;
import com.cloudtech.ads.enums.CTImageRatioType;

public class CTAdvanceNative extends CTNative
{
    // Every ad of this stand-in is a link offer.
    private static final int OFFER_TYPE_LINK = 1;

    private final CTImageRatioType ratio;
    private final String adChoiceIconUrl;
    private final CTAdEventListener listener;

    CTAdvanceNative(String slotId, String errorsMsg)
    {
        this(slotId, errorsMsg, null, null, null);
    }

    CTAdvanceNative(String slotId, CTImageRatioType ratio, String adChoiceIconUrl, CTAdEventListener listener)
    {
        this(slotId, null, ratio, adChoiceIconUrl, listener);
    }

    private CTAdvanceNative(String slotId, String errorsMsg, CTImageRatioType ratio, String adChoiceIconUrl, CTAdEventListener listener)
    {
        super(slotId, errorsMsg);
        this.ratio = ratio;
        this.adChoiceIconUrl = adChoiceIconUrl;
        this.listener = listener;
    }

    public String getTitle()
    {
        return "Ad for " + getSlotId();
    }

    public String getDesc()
    {
        return "An offer filled for slot " + getSlotId();
    }

    public String getButtonStr()
    {
        return "Open " + getSlotId();
    }

    public int getOfferType()
    {
        return OFFER_TYPE_LINK;
    }

    public void setIconImage(ImageView view)
    {
        view.setImageBitmap(image(48, 48, slotColor()));
    }

    public void setLargeImage(ImageView view)
    {
        view.setImageBitmap(image(ratio.width * 10, ratio.height * 10, slotColor()));
    }

    public String getAdChoiceIconUrl()
    {
        return adChoiceIconUrl;
    }

    public String getAdChoiceLinkUrl()
    {
        return "https://example.com/adchoices?slot=" + Uri.encode(getSlotId());
    }

    /** Makes the view and every view inside it report a click. */
    public void registeADClickArea(View view)
    {
        view.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                listener.onAdviewClicked(CTAdvanceNative.this);
            }
        });
        if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
            {
                registeADClickArea(group.getChildAt(i));
            }
        }
    }

    private int slotColor()
    {
        return 0xFF000000 | getSlotId().hashCode();
    }

    static Bitmap image(int width, int height, int color)
    {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }
}
