/*
 * Reads a product's details JSON once, at construction, into four strings; the price stays the
 * text the service sent and is not parsed.
 */
package com.draderel.androidiablibrary;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the billing service describes them in JSON: SKU, price, title and
 * description.
 */
public class SkuDetails
{
	String mSku;
	String mPrice;
	String mTitle;
	String mDescription;

	/**
	 * A missing key yields a default value rather than an exception; only input that is not a JSON
	 * object throws.
	 */
	public SkuDetails(String jsonSkuDetails) throws JSONException
	{
		JSONObject o = new JSONObject(jsonSkuDetails);
		mSku = o.optString("productId");
		mPrice = o.optString("price");
		mTitle = o.optString("title");
		mDescription = o.optString("description");
	}

	public String getSku()
	{
		return mSku;
	}

	public String getPrice()
	{
		return mPrice;
	}

	public String getTitle()
	{
		return mTitle;
	}

	public String getDescription()
	{
		return mDescription;
	}
}
