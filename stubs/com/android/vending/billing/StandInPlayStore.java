/*
 * Stand-in for Google Play's store behind the in-app billing service (API 3, in-app items). It knows
 * only the products it is given and holds only the purchases it is given; nobody can pay here, so
 * every buy-intent request is answered with response 1 (user cancelled). A host (a test, or a run under
 * Robolectric) hands it out as the binder of the billing service's binding.
 */
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class StandInPlayStore extends IInAppBillingService.Stub
{
	private static final int OK = 0;
	private static final int USER_CANCELED = 1;
	private static final int BILLING_UNAVAILABLE = 3;
	private static final int ITEM_NOT_OWNED = 8;

	private final Map<String, String> detailsBySku = new LinkedHashMap<String, String>();
	// Each held purchase: sku -> { purchase data JSON, signature, token }
	private final Map<String, String[]> purchasesBySku = new LinkedHashMap<String, String[]>();

	public synchronized void addProduct(String sku, String price, String title, String description) throws JSONException
	{
		// Real SKU details also carry fields such as price_amount_micros and price_currency_code,
		// which are missing here.
		JSONObject details = new JSONObject();
		details.put("productId", sku);
		details.put("type", "inapp");
		details.put("price", price);
		details.put("title", title);
		details.put("description", description);
		detailsBySku.put(sku, details.toString());
	}

	// Gives the store a purchase of the sku, signed with the given signature.
	public synchronized void addPurchase(String sku, String developerPayload, String signature) throws JSONException
	{
		String token = sku + "." + Integer.toHexString((sku + developerPayload + purchasesBySku.size()).hashCode());
		JSONObject data = new JSONObject();
		data.put("orderId", "order." + token);
		data.put("productId", sku);
		data.put("purchaseState", 0);
		data.put("developerPayload", developerPayload);
		data.put("purchaseToken", token);
		purchasesBySku.put(sku, new String[] { data.toString(), signature, token });
	}

	private static boolean supported(int apiVersion, String type)
	{
		// Only API 3 with "inapp" is accepted; the real service also answers later API versions
		// and "subs".
		return apiVersion == 3 && "inapp".equals(type);
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type)
	{
		return supported(apiVersion, type) ? OK : BILLING_UNAVAILABLE;
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
	{
		Bundle answer = new Bundle();
		if (!supported(apiVersion, type))
		{
			answer.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
			return answer;
		}
		ArrayList<String> detailsList = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
		{
			if (detailsBySku.containsKey(sku))
			{
				detailsList.add(detailsBySku.get(sku));
			}
		}
		answer.putInt("RESPONSE_CODE", OK);
		answer.putStringArrayList("DETAILS_LIST", detailsList);
		return answer;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", supported(apiVersion, type) ? USER_CANCELED : BILLING_UNAVAILABLE);
		return answer;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		Bundle answer = new Bundle();
		if (!supported(apiVersion, type))
		{
			answer.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
			return answer;
		}
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> dataList = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (Map.Entry<String, String[]> held : purchasesBySku.entrySet())
		{
			skus.add(held.getKey());
			dataList.add(held.getValue()[0]);
			signatures.add(held.getValue()[1]);
		}
		// Every held purchase comes in one answer and the continuation token is ignored; the real
		// service can page its answer with INAPP_CONTINUATION_TOKEN.
		answer.putInt("RESPONSE_CODE", OK);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", dataList);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		if (apiVersion != 3)
		{
			return BILLING_UNAVAILABLE;
		}
		for (Map.Entry<String, String[]> held : purchasesBySku.entrySet())
		{
			if (held.getValue()[2].equals(purchaseToken))
			{
				purchasesBySku.remove(held.getKey());
				return OK;
			}
		}
		return ITEM_NOT_OWNED;
	}
}
