package com.draderel.androidiablibrary;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.draderel.unityutilities.BaseUnityPlugin;
import com.draderel.unityutilities.UnityPluginActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class IABBridge extends BaseUnityPlugin implements IabHelper.OnIabSetupFinishedListener, IabHelper.QueryInventoryFinishedListener, IabHelper.OnIabPurchaseFinishedListener, IabHelper.OnConsumeFinishedListener
{
	private String TAG = "IABBridge";
	private final static String BRIDGE_DELEGATE_GAMEOBJECT_NAME = "AndroidPurchaseBridge_callback";
	private static final String SEPARATOR_CHAR = ";";

	private static final int UNITY_IAP_RESTORE_RESULT_FAILED = 0;
	private static final int UNITY_IAP_RESTORE_RESULT_NO_ITEMS_TO_RESTORE = 1;
	private static final int UNITY_IAP_RESTORE_RESULT_COMPLETED = 2;
	private static final int UNITY_IAP_PURCHASE_RESULT_COMPLETED = 0;
	private static final int UNITY_IAP_PURCHASE_RESULT_FAILED = 1; // "IabResponse.Error";
	private static final int UNITY_IAP_PURCHASE_RESULT_CANCELED = 2; // "IabResponse.UserCancelled";
	private static final int UNITY_IAP_PURCHASE_RESULT_ALREADYOWNED = 3; // "IabResponse.ItemAlreadyOwned";
	private static final int UNITY_IAP_PURCHASE_RESULT_ITEMUNAVAILABLE = 4; // "IabResponse.ItemUnavailable";
	private static final int UNITY_IAP_PURCHASE_RESULT_RESTORED = 5;
	/**
	 * This code is used only inside this class to route restore reports. It must not equal any
	 * response code passed to purchaseFeedbackCallToUnity.
	 */
	private static final int PURCHASE_RESTORED_CODE = 987654321;
	private static final int PURCHASE_REFUNDED_CODE = 2;
	private static final int PURCHASE_FAILED_CODE = 6;
	
	IabHelper mHelper;
	private static final int REQUEST_CODE = 10001;

	private static final int QUERY_INVENTORY_STATE_READY = 0;
	private static final int QUERY_INVENTORY_STATE_NORMAL = 1;
	private static final int QUERY_INVENTORY_STATE_RESTORE_PRODUCTS = 2;
	
	public boolean debugLogsEnabled = false;
	private IABBridge instance = null;

	// Is setup done?
	private boolean didSetupFinish = false;
	private boolean didSetupFinishWithSuccess = false;
	private String lastProductAttemptedBought = null;

	//Used to prevent calling bridge, while another purchase process is running. Because Unity can send many commands, that cannot prossess in series.
	//Then the bridge should not try to handle new purchase request, while another is active/running
	private boolean purchaseRequestIsInProgress = false;

	//The Map is used to ensure that only items that are provided in the list when product querying starts are purchased again
	private Map<String, Boolean> isIABItemConsumableMap = new HashMap<String, Boolean>();
	private int queryInventoryState = QUERY_INVENTORY_STATE_READY;

	//UNITY SETTINGS - should be manages from Unity
	//If true, owned non-consumables found during a normal product request are reported to Unity as restored
	public boolean shouldAutorestoreOnProductRequest = false;
		
    public IABBridge()
    {
    	this.instance = this;
		// Registering with the current activity is what routes onActivityResult to this object, so
		// the purchase flow can complete.
		UnityPluginActivity.getCurrent().addPlugin(this.instance); //Add plugin to parent to register onActivityResult automatically

    }

    private void init(String LICENSE_KEY) {
		logDebug(TAG, "API KEY: " +  LICENSE_KEY);

    	// The helper is created once. Later calls leave the existing helper and its setup state
    	// unchanged.
    	if (mHelper == null) {
    		// Create the helper, passing it our context and the public key to verify signatures with
    		mHelper = new IabHelper(UnityPluginActivity.getCurrent(), LICENSE_KEY);
    		UnityPluginActivity currentPluginActivity = UnityPluginActivity.getCurrent();
    		if(currentPluginActivity != null)
    		{
    			currentPluginActivity.addPlugin(this.instance); //Add plugin to parent to register onActivityResult automatically
    			mHelper.startSetup(this.instance);
    		}
    		else
    		{
    			logDebug(TAG, "FATAL ERROR: Could not initialize IAB system, because the current pluginActivity is null.");
    		}

    		// Tell mHelper to log if needed
    		mHelper.enableDebugLogging(debugLogsEnabled);
    	}
    }
    
    
	// IAB CONFIG FUNCTIONS (GENERIC, INDEPENDENT OF USER INPUT)-----------------------------------
    //Ensure that the program flow is ready before attemting to use IAB methods (that is, the class has been instantiated and started correctly)
	public boolean isIabPossible()
	{
		// The two setup flags are set only in onIabSetupFinished, so this stays false until that
		// callback has arrived.
		if(!didSetupFinish)
		{
			logDebug(TAG, "In App Billing is not possible because setup didn't finish yet.");
		}
		else if (!didSetupFinishWithSuccess)
		{
			logDebug(TAG, "In App Billing is not possible because setup didn't complete with success.");
		}
		else if (mHelper == null)
		{
			logDebug(TAG, "In App Billing is not possible because the helper class is null");
		}
		
		boolean setupIsPossible = didSetupFinish && didSetupFinishWithSuccess && mHelper != null;
		if(setupIsPossible)
		{
			return true; //Setup complete and possible to use IAB
		}
		else
		{
    		return false; //In this case the error has been logged above
		}
	}
	    
    /**
     * This only replaces the consumable map. It does not query the store or send anything to
     * Unity.
     */
    public void forceUpdateProductList(final String productIDsAsString, final String productIsConsumableAsString)
    {
		this.parseProductIDsAndConsumableStatus(productIDsAsString, productIsConsumableAsString);
    }

    
    //UNITY API 1: Initiate getting informaiton about each item
	public void requestProductInfo(final String productIDsAsString, final String productIsConsumableAsString)
	{
        logDebug(TAG, "Calling requestProductInfo");
		
		if(queryInventoryState == QUERY_INVENTORY_STATE_READY)
		{
			if(isIabPossible())
			{
				Runnable newRunnable = new Runnable() {
					@Override
					public void run() {
						// Parsing happens on the UI thread just before the query, so the
						// consumable map matches the SKUs being queried.
						ArrayList<String> listProductIDS = IABBridge.this.parseProductIDsAndConsumableStatus(productIDsAsString, productIsConsumableAsString);
						
						IABBridge.this.queryInventoryState = QUERY_INVENTORY_STATE_NORMAL;
						
						mHelper.queryInventoryAsync(true, listProductIDS, IABBridge.this.instance);
					}
				};

				UnityPluginActivity.getCurrent().runOnUiThread(newRunnable);
			}
			else
			{
		        logDebug(TAG, "Product request failed because IAB system has not yet been initialized");
	        	UnityPluginActivity.unitySendMessage(BRIDGE_DELEGATE_GAMEOBJECT_NAME, "AndroidPurchaseProvider_ProductRequestFailed", "");
			}
		}
		else
		{
	        logDebug(TAG, "Product request failed because queryInventoryState is in a wrong state (current state is): " + queryInventoryState);
        	UnityPluginActivity.unitySendMessage(BRIDGE_DELEGATE_GAMEOBJECT_NAME, "AndroidPurchaseProvider_ProductRequestFailed", "");
		}
	}

	//UNITY API 2: Force restore of products
	public boolean restoreNonConsumablePurchases(final String productIDsAsString, final String productIsConsumableAsString)
	{
        logDebug(TAG, "Calling restoreNonConsumablePurchases");
        boolean queryHasStarted = false;
        
		if(isIabPossible())
		{
			// A restore is refused while a purchase flow holds the lock.
			if(purchaseRequestIsInProgress == false)
			{				
				if(queryInventoryState == QUERY_INVENTORY_STATE_READY)
				{
					queryHasStarted = true;
					Runnable newRunnable = new Runnable() {
						@Override
						public void run() {
							ArrayList<String> listProductIDS = IABBridge.this.parseProductIDsAndConsumableStatus(productIDsAsString, productIsConsumableAsString);

							IABBridge.this.queryInventoryState = QUERY_INVENTORY_STATE_RESTORE_PRODUCTS;
							
							mHelper.queryInventoryAsync(true, listProductIDS, IABBridge.this.instance);
							logDebug(TAG, "mHelper queryInventoryAsync called to begin restore");
						}
					};

					UnityPluginActivity.getCurrent().runOnUiThread(newRunnable);
				}
				else
				{
					//Bridge not in the right state to accept restore - meaning a query is already in progress
					String purchaseResultMessage = "0";
					logDebug(TAG, "Not possible to restore because the IAB bridge is already queryring products");
		        	UnityPluginActivity.unitySendMessage(BRIDGE_DELEGATE_GAMEOBJECT_NAME, "AndroidPurchaseProvider_RestoreFinished", purchaseResultMessage);
				}
			}
			else
			{
				//Old process should be cleared first - meaning restore cannot complete correct at this moment - restore call can fail
				String purchaseResultMessage = "0";
				logDebug(TAG, "Not possible to restore at this moment, because a purchase flow is already running");
	        	UnityPluginActivity.unitySendMessage(BRIDGE_DELEGATE_GAMEOBJECT_NAME, "AndroidPurchaseProvider_RestoreFinished", purchaseResultMessage);
			}
		}
		else
		{
			String purchaseResultMessage = "0";
			logDebug(TAG, "Cannot restore because in app billing was not set up yet");
        	UnityPluginActivity.unitySendMessage(BRIDGE_DELEGATE_GAMEOBJECT_NAME, "AndroidPurchaseProvider_RestoreFinished", purchaseResultMessage);
		}
		
		return queryHasStarted;
	}

	//UNITY API 3: Init purchase
	public boolean startPurchase(final String productID)
	{
		return startPurchase(productID, null);
	}

	public boolean startPurchase(final String productID, final String unityCookie)
	{
		//Checking early for already owned items to avoid parallel request (that sends back several responses for the same product)
		boolean initiateNewPurchase = true;
		
		if(purchaseRequestIsInProgress == false)
		{
			// The lock is taken before any check. Every early exit below clears it again, either
			// directly or through purchaseFeedbackCallToUnity, so a refused purchase cannot block
			// later ones.
			purchaseRequestIsInProgress = true;
			if(isIabPossible())
			{
				ArrayList<String> productIDToCheck = new ArrayList<String>();
				productIDToCheck.add(productID);
				Inventory inv = null;

				try
				{
					// This is a synchronous inventory query for this one SKU, made on the calling
					// thread before the purchase flow is posted to the UI thread. An owned item is
					// therefore answered at once as a restore, and no second flow is started for
					// it.
					inv = mHelper.queryInventory(true, productIDToCheck);
					Purchase p = inv.getPurchase(productID);
					if(p == null)
					{
						Runnable newRunnable = new Runnable() {
							@Override
							public void run() {
								
								lastProductAttemptedBought = productID;
								logDebug(TAG, "Starting purchase for id: " + productID);
		
								
								if(unityCookie == null)
								{
									mHelper.launchPurchaseFlow(UnityPluginActivity.getCurrent(), productID, REQUEST_CODE, IABBridge.this.instance);
								}
								else
								{
									mHelper.launchPurchaseFlow(UnityPluginActivity.getCurrent(), productID, REQUEST_CODE, IABBridge.this.instance, unityCookie);
								}
							}
						};

						UnityPluginActivity.getCurrent().runOnUiThread(newRunnable);						
					}
					else
					{
						logDebug(TAG, "Purchase is already owned by user: " + p.getSku() + " - purchase not initiated");
						initiateNewPurchase = false; //Already purchased means we should avoid flow
						purchaseRequestIsInProgress = false; //Avoid locking other purchases from happening by bad timing

						String translatedMessage = generatePurchaseMessage(p, productID);
						purchaseFeedbackCallToUnity(PURCHASE_RESTORED_CODE, translatedMessage); //Consider this a restore, since the item is already purchased

					}					
				}
				catch (IabException e)
				{
					logDebug(TAG, "Checking if the purchase is already in the list of purchases failed and threw exception: " + productID);
					e.printStackTrace();
					initiateNewPurchase = false; //Errors happened - we should avoid flow
					purchaseRequestIsInProgress = false; //Avoid locking other purchases from happening by bad timing
					
					String translatedMessage = generatePurchaseMessage(null, productID);
					purchaseFeedbackCallToUnity(PURCHASE_FAILED_CODE, translatedMessage);
				}
			}
			else
			{
				purchaseRequestIsInProgress = false;
				String translatedMessage = generatePurchaseMessage(null, productID);
				purchaseFeedbackCallToUnity(PURCHASE_FAILED_CODE, translatedMessage);

				String failMessage = "ERROR: Android IAB Purchase not initialized properly";
				logDebug(TAG, failMessage);
				initiateNewPurchase = false; //Error happened - we should avoid flow
				purchaseRequestIsInProgress = false; //Avoid locking other purchases from happening by bad timing

			}
		}
		else
		{
			purchaseRequestIsInProgress = false;
			logDebug(TAG, "ERROR: Android IAB Purchase is already in progress, you cannot start another purchase");
			initiateNewPurchase = false; //Error happened - we should avoid flow
		}
		
		return initiateNewPurchase;
	}

	//UNITY API 4: Finish purchase (called from Unity)
	public void finishPurchase(final String productId, final String orderId, final String purchaseToken)
	{
		logDebug(TAG, "Purchase of item succeded in Unity productId:" +  productId + " orderId: " + orderId + " purchaseToken: " + purchaseToken);

		Boolean isItemConsumable = isIABItemConsumableMap.get(productId);
		if(isItemConsumable == null)
		{
			logDebug(TAG, "Could not find the IAB id in the Map of IDs from Unity. Did you change or update the Map incorrectly?");
		}
		else if(isItemConsumable && ((orderId != null && orderId.length() > 0) || (purchaseToken != null && purchaseToken.length() > 0)))
		{
			logDebug(TAG, "Item is consumable, passing on to consume item: " + productId);
			this.handleConsume(productId, orderId, purchaseToken);
		}
		else
		{
			logDebug(TAG, "Item is NOT consumable, or orderId and purchaseToken is missing, do not do anything. productId: " +  productId + " orderId: " + orderId + " purchaseToken: " + purchaseToken);
		}
	}
	
    // IAB HELPER FUNCTIONS -----------------------------------
    private String translatePurchaseResultToUnity(final int purchaseResultcode)
    {
        String purchaseResultMessage = "1";

    	// This maps billing response codes to the Unity purchase result codes declared above. Any
    	// code not listed becomes "1", the failed result.
    	switch(purchaseResultcode)
    	{
	    	case(0):
		    	{
		    		purchaseResultMessage = "0";
		    		break;
		    	}
	    	case(3): //Billing unavailable
	    	{
	    		purchaseResultMessage = "1";
	    		break;
	    	}
	    	case(1): //User canceled
	    	{
	    		purchaseResultMessage = "2";
	    		
	    		break;
	    	}
	    	case(4): //Item unavailable
		    	{
	    		   purchaseResultMessage = "4";
		    		break;
		    	}
	    	// The helper's own cancel code maps to the same Unity result as the billing cancel
	    	// code 1.
	    	case(IabHelper.IABHELPER_USER_CANCELLED):
		    	{
		    		purchaseResultMessage = "2";
		    		break;
		    	}
	    	case(7): //Item already owned. Thus mapping to 3 in Unity
		    	{
		    		purchaseResultMessage = "3";
		    		break;
		    	}
	    	case(PURCHASE_RESTORED_CODE):
		    	{
		    		purchaseResultMessage = "5";
		    		break;
		    	}
	    	default:
	    	{
	    		purchaseResultMessage = "1";
	    		break;
	    	}
    	}
    	
    	return purchaseResultMessage;
    }

	private void handleConsume(final String productID, final String orderId, final String purchaseToken)
	{
		Runnable newRunnable = new Runnable() {
			@Override
			public void run() {
				
				logDebug(TAG, "Handle consume called: " + productID + " orderId: " + orderId + " purchaseToken: " + purchaseToken);

				//Query the inventory again so only a purchase that is still recorded gets consumed
				Inventory inv = null;
				ArrayList<String> productIDToCheck = new ArrayList<String>();
				productIDToCheck.add(productID);
				Purchase purchase = null;

				try
				{	
					logDebug(TAG, "Handle consume called 1.2");

					inv = mHelper.queryInventory(true, productIDToCheck);
					purchase = inv.getPurchase(productID);

					logDebug(TAG, "Purchase object: " + purchase);

				}
				catch(IabException e)
				{
					String translatedMessage = generatePurchaseMessage(null, productID);
					logDebug(TAG, "Consume failed when quering the inventory and threw exception: " + translatedMessage);
					e.printStackTrace();
				}
				
				if(purchase != null)
				{
					Boolean isPurchaseConsumable = isIABItemConsumableMap.get(purchase.getSku());
					if(isPurchaseConsumable == null)
					{
						String translatedMessage = generatePurchaseMessage(null, productID);
						logDebug(TAG, "Consume failed - could not find productID in list of products transferred from Unity: " + translatedMessage + ". Did you update the item list before initiating the purchase");
					}
					else
					{
						if(isPurchaseConsumable == true)
						{
							String purchaseOrderId = purchase.getOrderId();
							String currentPurchaseToken = purchase.getToken();
							if(purchaseOrderId.equals(orderId) || currentPurchaseToken.equals(purchaseToken))
							{
								// Completion arrives in onConsumeFinished. Unity hears only about
								// a successful consume; failures are only logged.
								mHelper.consumeAsync(purchase, IABBridge.this.instance);
								logDebug(TAG, "IAB"+ productID + " with orderId " + orderId + " and purchaseToken " + purchaseToken + " was sent to consumption");
							}
							else
							{
								logDebug(TAG, "IAB"+ productID + " with orderId " + orderId + " and purchaseToken " + purchaseToken + " did not match the IDs in the current purchase. consume not started.");
							}
						}
						else
						{
							logDebug(TAG, productID + " is not consumable, and purchase should already be handled");
						}
					}
				}
				else
				{
					String translatedMessage = generatePurchaseMessage(null, productID);
					logDebug(TAG, "Consume failed - item is not registered as purchased: " + translatedMessage);
				}
			}
		};

		UnityPluginActivity.getCurrent().runOnUiThread(newRunnable);
	}
	
	// IABHELPER INTERFACE FUNCTIONS ---------------------------------------------------------

	@Override
	public void onIabSetupFinished(IabResult result)
	{
		// Setup is marked finished on failure too. isIabPossible can then tell "not yet" from
		// "failed".
		didSetupFinish = true;
		if (result.isSuccess())
		{
			didSetupFinishWithSuccess = true;
        	UnityPluginActivity.unitySendMessage(BRIDGE_DELEGATE_GAMEOBJECT_NAME, "AndroidPurchaseProvider_InitSuccessful", "");

			logDebug(TAG, "Success setting up In-app Billing: " + result);
		}
		else
		{
			didSetupFinishWithSuccess = false;
        	UnityPluginActivity.unitySendMessage(BRIDGE_DELEGATE_GAMEOBJECT_NAME, "AndroidPurchaseProvider_InitFailed", "");

			logDebug(TAG, "Problem setting up In-app Billing: " + result);
		}
	}	

	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inv)
	{
		logDebug(TAG, "onQueryInventoryFinished: " + result + " - state: " + queryInventoryState);

		if(result.isSuccess())
		{
			StringBuffer productsDataStringBuffer = new StringBuffer(); //Used to provide data from native Java into C#
			
			int iabItemCount = inv.mSkuMap.size();
			// The product string is the SKU count followed by four fields per SKU: id, price,
			// title, description. For two SKUs that is "2;a;p;t;d;b;p;t;d". Nothing is escaped, so
			// the count and field order are what Unity relies on.
			productsDataStringBuffer.append(iabItemCount);
			int amountOfRestoredItems = 0; //Counts the non-consumable items reported to Unity as restored

            for (String key : inv.mSkuMap.keySet())
            {
    			productsDataStringBuffer.append(SEPARATOR_CHAR + key); //Default must be ";"
    			productsDataStringBuffer.append(SEPARATOR_CHAR + inv.getSkuDetails(key).getPrice()); //Default must be ";"
    			productsDataStringBuffer.append(SEPARATOR_CHAR + inv.getSkuDetails(key).getTitle()); //Default must be ";"
    			productsDataStringBuffer.append(SEPARATOR_CHAR + inv.getSkuDetails(key).getDescription()); //Default must be ";"

    			// Each owned SKU produces its own purchase, restore or refund callback. These go
    			// out before the final product-list or restore-finished message below.
    			if (inv.hasPurchase(key))
                {
				 Purchase p = inv.getPurchase(key);
				 int purchaseState = p.getPurchaseState();
				 
				 String translatedMessage = generatePurchaseMessage(p, key);
				 
				 Boolean isIABItemConsumable = this.isIABItemConsumableMap.get(key);

				// A purchase state of 2 is passed as code 2, which equals PURCHASE_REFUNDED_CODE,
				// so it reaches the refunded callback.
				if(purchaseState == 2)
				{
					//This mean item is REFUNDED
					purchaseFeedbackCallToUnity(2, translatedMessage);
				}
				else //Valid purchase
				{
					if(isIABItemConsumable != null)
					{
						if(isIABItemConsumable.booleanValue()) //Already should be a consumable type
						{
							logDebug(TAG, "Purchase of consumable succeded: " + translatedMessage);
							// The query's response code is passed on. purchaseFeedbackCallToUnity
							// sends the purchased callback only when that code is 0.
							purchaseFeedbackCallToUnity(result.getResponse(), translatedMessage);
						}
						else
						{
							// Owned non-consumables count as restored only during an explicit
							// restore, or when auto-restore is on for a normal request. Otherwise
							// they are skipped and not counted.
							if(queryInventoryState == QUERY_INVENTORY_STATE_RESTORE_PRODUCTS || this.shouldAutorestoreOnProductRequest)
							{
								logDebug(TAG, "Possibly restore item: " + key); // Restoring only possible for NON_CONSUMABLE items

								purchaseFeedbackCallToUnity(PURCHASE_RESTORED_CODE, translatedMessage);
								amountOfRestoredItems++;
							}
							
							//Only items that were requested from Unity are sent back, not every purchased item.
						}
					}
					else
					{
						logDebug(TAG, "Item " + key + " is not in the Map of valid IAB items from Unity (did you update that Map yet?)");
					}
				}
			}
			
            }
            
			if(queryInventoryState == QUERY_INVENTORY_STATE_RESTORE_PRODUCTS)
			{
				String purchaseResultMessage;
				// "1" and "2" match UNITY_IAP_RESTORE_RESULT_NO_ITEMS_TO_RESTORE and
				// UNITY_IAP_RESTORE_RESULT_COMPLETED.
				if(amountOfRestoredItems == 0)
				{
					purchaseResultMessage = "1";	//No items to restore				
					logDebug(TAG, "No items to restore: " + productsDataStringBuffer);
		        	UnityPluginActivity.unitySendMessage(BRIDGE_DELEGATE_GAMEOBJECT_NAME, "AndroidPurchaseProvider_RestoreFinished", purchaseResultMessage);
				}
				else
				{
					purchaseResultMessage = "2";
					logDebug(TAG, "Restore made. Amount of items that were restored: " + amountOfRestoredItems);
		        	UnityPluginActivity.unitySendMessage(BRIDGE_DELEGATE_GAMEOBJECT_NAME, "AndroidPurchaseProvider_RestoreFinished", purchaseResultMessage);
				}
			}
			else if(queryInventoryState == QUERY_INVENTORY_STATE_NORMAL)
			{
				
	            logDebug(TAG, "Product request suceeded: " + productsDataStringBuffer);
	        	UnityPluginActivity.unitySendMessage(BRIDGE_DELEGATE_GAMEOBJECT_NAME, "AndroidPurchaseProvider_ProductRequestSuccessful", productsDataStringBuffer.toString()); // Make Unity get data from sender.params
			}
			else
			{
	            logDebug(TAG, "queryInventoryState not handled - state: " + queryInventoryState);
	        	UnityPluginActivity.unitySendMessage(BRIDGE_DELEGATE_GAMEOBJECT_NAME, "AndroidPurchaseProvider_ProductRequestFailed", "");				
			}
		}
		else
		{
			if(queryInventoryState == QUERY_INVENTORY_STATE_RESTORE_PRODUCTS) //In this case Unity need 0 (failure) to complete the Restore Routine
			{
				logDebug(TAG, "Restore of products failed: " + result);
	        	UnityPluginActivity.unitySendMessage(BRIDGE_DELEGATE_GAMEOBJECT_NAME, "AndroidPurchaseProvider_RestoreFinished", "0");
			}
			else
			{
				logDebug(TAG, "Product request failed: " + result.getMessage());
	        	UnityPluginActivity.unitySendMessage(BRIDGE_DELEGATE_GAMEOBJECT_NAME, "AndroidPurchaseProvider_ProductRequestFailed", ""); // Can send blank, since error is on Java side					
			}
		}

		// The state returns to ready after every outcome, success or failure. Both
		// requestProductInfo and restoreNonConsumablePurchases refuse to start unless it is ready.
		queryInventoryState = QUERY_INVENTORY_STATE_READY; //Reseting to normal value, in case queryInventoryAsync() is called again as a restore
	}


	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase purchase)
	{
		// This is looked up before the result is checked because on failure the purchase object
		// may be null. In that case the last product sent to launchPurchaseFlow is the only SKU
		// available.
		Boolean isItemConsumable = this.isIABItemConsumableMap.get(lastProductAttemptedBought);
		String translatedMessage = null;
		if(result.isSuccess())
		{
			// On success the SKU comes from the returned purchase, not from
			// lastProductAttemptedBought.
			isItemConsumable = isIABItemConsumableMap.get(purchase.getSku());
			if(isItemConsumable == null)
			{
				translatedMessage = generatePurchaseMessage(purchase, purchase.getSku());
				logWarning(TAG, "Purchase succeded, but item was not in the map of available items from Unity: " + translatedMessage + ". Did you forget to update the list of IABs before initating the purchases?");				
				//Since the item was valid (purchased succeded), we permit to run the logic, but log a warning to report we have forgotten to update an important list

				purchaseFeedbackCallToUnity(result.getResponse(), translatedMessage);
			}
			else
			{
			
				translatedMessage = generatePurchaseMessage(purchase, purchase.getSku());
				logDebug(TAG, "Purchase succeded: " + translatedMessage);

				purchaseFeedbackCallToUnity(result.getResponse(), translatedMessage);
			}
		}
		else // fail path
		{
			// When the purchase object is null, the message falls back to the last attempted SKU
			// with empty fields.
			translatedMessage = generatePurchaseMessage(purchase, lastProductAttemptedBought);
			logDebug(TAG, "Purchase failed: " + IabHelper.getResponseDesc(result.mResponse) + "response code: " +result.mResponse + " purchase: " + purchase);

			// Response code 7 means the item is already owned. For a product mapped as
			// non-consumable it is reported as restored instead of failed. Boolean.FALSE.equals
			// keeps a product missing from the map (null) on the failed path.
			if(result.mResponse == 7 && Boolean.FALSE.equals(isItemConsumable))
			{
				//But if attempting to buy non consumable, translate this into message that is understood as RESTORE in Unity
				purchaseFeedbackCallToUnity(PURCHASE_RESTORED_CODE, translatedMessage);
			}
			else
			{
				purchaseFeedbackCallToUnity(result.getResponse(), translatedMessage);
			}
		}
	}

    @Override
	public void onConsumeFinished(Purchase purchase, IabResult result)
	{
		String translatedMessage = null;
		String purchaseResultMessage = null;
		if(result.isSuccess())
		{
			translatedMessage = generatePurchaseMessage(purchase, purchase.getSku());
			logDebug(TAG, "Consume succeded: " + translatedMessage);
			//Must send orderId and purchaseToken as one string, because Unity supports only one string parameter in the callback
			purchaseResultMessage = purchase.getOrderId() + SEPARATOR_CHAR + purchase.getToken();
        	UnityPluginActivity.unitySendMessage(BRIDGE_DELEGATE_GAMEOBJECT_NAME, "AndroidPurchaseProvider_ConsumeFinished", purchaseResultMessage);
		}
		else
		{				
			translatedMessage = generatePurchaseMessage(purchase, lastProductAttemptedBought);
			logDebug(TAG, "Consume failed: " + result + " message: " + translatedMessage + " purchase: " + purchase);
		}
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
	{
		logDebug(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

		if(!mHelper.handleActivityResult(requestCode, resultCode, data))
		{
			logDebug(TAG, "onActivityResult handled by the In App Billing library - this should not happen!");
		}
	}	
		
	
    // LOGGING AND COMMUNICATION WITH UNITY FUNCTIONS ------------------------------------
	private String generatePurchaseMessage(Purchase purchase, String sku)
	{
        StringBuffer purchaseMessageBuffer = new StringBuffer();
        if(purchase != null)
        {
            if(purchase.getSku() != null)
            {
            	purchaseMessageBuffer.append(purchase.getSku());
            } 
            purchaseMessageBuffer.append(";");
            if(purchase.getOrderId() != null)
            {
            	purchaseMessageBuffer.append(purchase.getOrderId());
            } 
            purchaseMessageBuffer.append(";");
            if(purchase.getSignature() != null)
            {
            	purchaseMessageBuffer.append(purchase.getSignature());
            }
            purchaseMessageBuffer.append(";");
            if(purchase.getDeveloperPayload() != null)
            {
            	purchaseMessageBuffer.append(purchase.getDeveloperPayload());
            } 
            purchaseMessageBuffer.append(";");
            if(purchase.getToken() != null)
            {
            	purchaseMessageBuffer.append(purchase.getToken());
            }
        }
        else
        {
     	    purchaseMessageBuffer.append(sku);
            purchaseMessageBuffer.append(";");
            purchaseMessageBuffer.append(";");
            purchaseMessageBuffer.append(";");
            purchaseMessageBuffer.append(";");
        }

		return purchaseMessageBuffer.toString();
	}

	private void purchaseFeedbackCallToUnity(final int purchaseResultcode, String newPurchaseMessage)
	{
		// Every result sent to Unity releases the purchase lock. That includes restore and refund
		// reports produced by inventory queries, not only the answer to startPurchase.
		purchaseRequestIsInProgress = false;
		String purchaseResultMessage = null;
		if(purchaseResultcode == 0)
		{
			logDebug(TAG, "Purchase SUCCEEDED callback made to Unity: " + newPurchaseMessage);
        	UnityPluginActivity.unitySendMessage(BRIDGE_DELEGATE_GAMEOBJECT_NAME, "AndroidPurchaseProvider_PurchasePurchased", newPurchaseMessage);			
		}
		else if(purchaseResultcode == PURCHASE_RESTORED_CODE)
		{
			logDebug(TAG, "Purchase RESTORED callback made to Unity: " + newPurchaseMessage);
        	UnityPluginActivity.unitySendMessage(BRIDGE_DELEGATE_GAMEOBJECT_NAME, "AndroidPurchaseProvider_PurchaseRestored", newPurchaseMessage);			
		}
		else if(purchaseResultcode == PURCHASE_REFUNDED_CODE)
		{
			logDebug(TAG, "Purchase REFUNDED callback made to Unity: " + newPurchaseMessage);
        	UnityPluginActivity.unitySendMessage(BRIDGE_DELEGATE_GAMEOBJECT_NAME, "AndroidPurchaseProvider_PurchaseRefunded", newPurchaseMessage);
		}
		else
		{
			purchaseResultMessage = newPurchaseMessage + ";";
			purchaseResultMessage += translatePurchaseResultToUnity(purchaseResultcode);

			logDebug(TAG, "Purchase FAILED callback made to Unity: " + purchaseResultMessage);
    		UnityPluginActivity.unitySendMessage(BRIDGE_DELEGATE_GAMEOBJECT_NAME, "AndroidPurchaseProvider_PurchaseFailed", purchaseResultMessage);    		
		}
	}

	private ArrayList<String> parseProductIDsAndConsumableStatus(String productIDsAsString, String productIsConsumableAsString)
	{
		// The map is replaced, not merged. A product known only from an earlier list is afterwards
		// reported as not in the map by purchase, consume and query handling.
		this.isIABItemConsumableMap.clear();

		ArrayList<String> listProductIDS = new ArrayList<String>(Arrays.asList(productIDsAsString.split(SEPARATOR_CHAR)));
		ArrayList<String> listConsumable = new ArrayList<String>(Arrays.asList(productIsConsumableAsString.split(SEPARATOR_CHAR)));
		
		int i = 0;
		for (String productID : listProductIDS)
		{
			// Entry i of the consumable list applies to product i. That list needs at least as
			// many entries as there are product IDs, or get(i) throws. Boolean.valueOf gives true
			// only for "true", ignoring case, so "a;b" with "true;no" maps a to true and b to
			// false.
			isIABItemConsumableMap.put(productID, Boolean.valueOf(listConsumable.get(i)));
			i++;
		}
		
	    logDebug(TAG, "product values from Unity: " + productIDsAsString);
	    logDebug(TAG, "product values after parsing on Android: " + listProductIDS);
	    logDebug(TAG, "product values from Unity (consumable data): " + productIsConsumableAsString);      
        
		return listProductIDS;
	}
	
	private void logDebug(String TAG, String newMessage)
	{
		if(debugLogsEnabled)
		{
			Log.i(TAG, newMessage);
		}
	}

	/**
	 * Unlike logDebug, warnings are written even when debug logging is off.
	 */
	private void logWarning(String TAG, String newMessage)
	{
		Log.w(TAG, newMessage);
	}    

    // CLEAN UP -------------------------------------
	@Override
	public void onDestroy()
	{
      // very important:
		logDebug(TAG, "onDestroy mHelper.dispose()");
		if (mHelper != null)
		{
			mHelper.dispose();
		}
		// Clearing the helper makes isIabPossible report false after destruction.
		mHelper = null;
	}

}
