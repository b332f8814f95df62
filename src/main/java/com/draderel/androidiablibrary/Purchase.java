/*
 * Parses the purchase data JSON once, at construction, and keeps the fields it reads together with
 * the signature string; after that the fields are only read through getters.
 */
package com.draderel.androidiablibrary;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase, read from the purchase data JSON the billing service returns, with the
 * signature that came with it.
 */
public class Purchase
{
	String mOrderId;
	String mSku;
	int mPurchaseState;
	String mDeveloperPayload;
	String mToken;
	String mSignature;

	/**
	 * The opt methods give a default value instead of throwing when a key is missing, so only text
	 * that is not a JSON object throws JSONException.
	 */
	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException
	{
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mOrderId = o.optString("orderId");
		mSku = o.optString("productId");
		mPurchaseState = o.optInt("purchaseState");
		mDeveloperPayload = o.optString("developerPayload");
		mToken = o.optString("purchaseToken");
		mSignature = signature;
	}

	public String getOrderId()
	{
		return mOrderId;
	}

	public String getSku()
	{
		return mSku;
	}

	public int getPurchaseState()
	{
		return mPurchaseState;
	}

	public String getDeveloperPayload()
	{
		return mDeveloperPayload;
	}

	public String getToken()
	{
		return mToken;
	}

	public String getSignature()
	{
		return mSignature;
	}
}
