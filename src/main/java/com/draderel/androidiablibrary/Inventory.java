/*
 * Holds the results of one IabHelper.queryInventory call in two maps keyed by SKU. The package's
 * own code fills the maps through the package-private add methods, and callers only read them.
 */
package com.draderel.androidiablibrary;

import java.util.HashMap;
import java.util.Map;

/**
 * What a query of the billing service found: the details of the products asked about, and the
 * owned purchases whose signatures verified, both by SKU.
 */
public class Inventory
{
	Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	/**
	 * Package-private, so only classes of this package can create an inventory.
	 */
	Inventory()
	{
	}

	public SkuDetails getSkuDetails(String sku)
	{
		return mSkuMap.get(sku);
	}

	public Purchase getPurchase(String sku)
	{
		return mPurchaseMap.get(sku);
	}

	public boolean hasPurchase(String sku)
	{
		return mPurchaseMap.containsKey(sku);
	}

	void addSkuDetails(SkuDetails details)
	{
		mSkuMap.put(details.getSku(), details);
	}

	/**
	 * A second purchase with the same SKU replaces the first.
	 */
	void addPurchase(Purchase purchase)
	{
		mPurchaseMap.put(purchase.getSku(), purchase);
	}
}
