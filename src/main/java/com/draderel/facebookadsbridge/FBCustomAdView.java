/*
 * Inflates facebook_ad_layout against Unity's current activity, fills its text, icon and cover
 * image from a loaded NativeAd, and sizes the result for the screen. The width comes from
 * frameWidthPercentage, and the height comes from measuring the layout after the cover's height
 * has been set, so the returned view carries fixed LayoutParams. The ad is registered for
 * interaction before the view is returned, so taps on it go to the ad library.
 */
package com.draderel.facebookadsbridge;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.unity3d.player.UnityPlayer;

/**
 * Builds the view of a loaded native ad from facebook_ad_layout, for the interstitial frame to show.
 */
public class FBCustomAdView
{
	public static View getAdView(NativeAd nativeAd, int outerColor, int frameWidthPercentage){
		// Inflated with no parent, so the root's own layout params are dropped and replaced
		// further down.
		LinearLayout adView = (LinearLayout) LayoutInflater.from(UnityPlayer.currentActivity).inflate(R.layout.facebook_ad_layout, null);

		((TextView) adView.findViewById(R.id.native_ad_title)).setText(nativeAd.getAdTitle());
		((TextView) adView.findViewById(R.id.native_ad_body)).setText(nativeAd.getAdBody());
		((TextView) adView.findViewById(R.id.native_ad_social_context)).setText(nativeAd.getAdSocialContext());
		((Button) adView.findViewById(R.id.native_ad_call_to_action)).setText(nativeAd.getAdCallToAction());
		((ImageView) adView.findViewById(R.id.native_ad_icon)).setImageBitmap(nativeAd.getAdIcon());
		Bitmap cover = nativeAd.getAdCoverImage();
		ImageView media = adView.findViewById(R.id.native_ad_media);
		media.setImageBitmap(cover);

		// The layout's padding around the ad is the frame, painted in outerColor.
		adView.setBackgroundColor(outerColor);

		// The frame is frameWidthPercentage of the screen width, and the cover image keeps its
		// aspect ratio across the width inside it. For example, 80 on a 1080 wide screen gives 864.
		DisplayMetrics metrics = new DisplayMetrics();
		UnityPlayer.currentActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels * frameWidthPercentage / 100;
		int mediaWidth = width - adView.getPaddingLeft() - adView.getPaddingRight();
		// The cover's aspect ratio sets the height, and multiplying before dividing keeps the
		// integer result close. For example, with an 864 frame and 24 pixels of padding on each
		// side the media is 816 wide, and a 1200×628 cover gives 816*628/1200 = 427.
		media.getLayoutParams().height = mediaWidth * cover.getHeight() / cover.getWidth();
		// The width is exactly the frame and the height is unconstrained, so getMeasuredHeight is
		// the content's natural height, including the media height just set.
		adView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		// Explicit sizes: the interstitial frame centres the ad by them.
		adView.setLayoutParams(new RelativeLayout.LayoutParams(width, adView.getMeasuredHeight()));

		nativeAd.registerViewForInteraction(adView);
		return adView;
	}
}
