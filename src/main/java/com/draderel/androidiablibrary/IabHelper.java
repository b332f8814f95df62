/*
 * Connects an app to the in-app billing service and turns its Bundle replies into IabResult,
 * Purchase, SkuDetails and Inventory objects. startSetup must bind the service first: the other
 * calls read the mService field it fills, and dispose unbinds and clears it. A purchase runs in
 * two halves. launchPurchaseFlow starts the buy intent and remembers the request code and
 * listener, and handleActivityResult finishes it once the activity passes its result on.
 * queryInventoryAsync and consumeAsync each start a named thread of their own and reach their
 * listener by posting to mHandler.
 */
package com.draderel.androidiablibrary;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's in-app billing service (API 3, in-app items): setup, inventory queries,
 * the purchase flow and consumption. Every purchase the service reports is verified against the
 * app's base64 public key (RSA, SHA1withRSA); one that does not verify is never taken as owned or
 * bought. Asynchronous calls do their work in the background and answer on the UI thread.
 */
public class IabHelper
{
	/**
	 * Response codes sent by the billing service; BILLING_RESPONSE_DESCS names codes 0 to 8.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	// The helper's own codes, below every billing response code
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

	/**
	 * Every service call in this class passes API version 3 and the in-app item type.
	 */
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	/**
	 * The key under which each reply Bundle and the purchase result Intent carry their response
	 * code.
	 */
	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String TAG = "IabHelper";

	/**
	 * Indexed by response code, so getResponseDesc returns entry n for codes 0 through 8; for
	 * example, 7 gives "7:Item Already Owned".
	 */
	private static final String[] BILLING_RESPONSE_DESCS = {
		"0:OK", "1:User Canceled", "2:Service Unavailable", "3:Billing Unavailable", "4:Item unavailable",
		"5:Developer Error", "6:Error", "7:Item Already Owned", "8:Item not owned" };

	/**
	 * Always the application context, so the helper does not keep the activity that created it
	 * alive.
	 */
	private Context mContext;
	private String mSignatureBase64;
	private boolean mDebugLog = false;
	/**
	 * Set when the service connects and cleared on disconnect or dispose. queryInventory and
	 * consumeAsync read it once into a local, so a disconnect during their work does not change
	 * the service they use.
	 */
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * Bound to the main looper, so a listener posted through it runs on the UI thread, whatever
	 * thread posted it.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * The state of the one purchase flow in progress: launchPurchaseFlow sets it, and
	 * handleActivityResult reads and clears it. A second launch before the result arrives replaces
	 * both values.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context ctx, String base64PublicKey)
	{
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable)
	{
		mDebugLog = enable;
	}

	/**
	 * Binds to the billing service and reports to the listener whether it supports in-app billing.
	 * With no service to bind to, the failure is reported at once.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		// The connection callback, not startSetup itself, reports success, so the listener is
		// called later, once the system connects the service.
		mServiceConn = new ServiceConnection()
		{
			@Override
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				mService = IInAppBillingService.Stub.asInterface(service);
				if (mService == null)
				{
					listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "No billing service answered the binding."));
					return;
				}
				try
				{
					// The service's response becomes the result's code unchanged, so the setup
					// result is a success only when that code is 0.
					int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
					logDebug("In-app billing v3 support: " + response);
					listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "In-app billing v3 is not supported."));
				}
				catch (RemoteException e)
				{
					listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				logDebug("Billing service disconnected.");
				// Later calls then see a null service; for example, queryInventory throws an
				// IabException with billing-unavailable (3).
				mService = null;
			}
		};

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// When bindService returns false, no connection callback will come, so the listener has to
		// be called here or it would never hear back.
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE))
		{
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	/**
	 * Unbinds only when startSetup has created a connection. Clearing mPurchaseListener makes
	 * handleActivityResult return false for a flow that is still open.
	 */
	public void dispose()
	{
		logDebug("Disposing.");
		if (mServiceConn != null)
		{
			mContext.unbindService(mServiceConn);
		}
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener)
	{
		// Passes an empty developer payload.
		launchPurchaseFlow(act, sku, requestCode, listener, "");
	}

	/**
	 * Asks the billing service for a buy intent and starts it for a result, which comes back
	 * through handleActivityResult. A refusal is reported to the listener at once.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
	{
		try
		{
			logDebug("Constructing buy intent for " + sku);
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			// A non-OK code, for example 7 when the item is already owned, ends the flow before
			// any listener or request code is stored.
			int response = buyIntentBundle.getInt(RESPONSE_CODE);
			if (response != BILLING_RESPONSE_RESULT_OK)
			{
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// These are stored only once a buy intent exists, so handleActivityResult never
			// matches a flow that was refused.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			// The result comes back to the activity's onActivityResult with this request code, and
			// from there it has to be forwarded to handleActivityResult.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		}
		catch (SendIntentException e)
		{
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		}
		catch (RemoteException e)
		{
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
		}
	}

	/**
	 * Takes the result of the purchase flow started for requestCode; returns false for any other
	 * request code.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Both checks are needed. The code alone could match a stale value, since the field starts
		// at 0, and a null listener means that no flow is open or that it has already finished.
		if (requestCode != mRequestCode || mPurchaseListener == null)
		{
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// The listener is cleared before any callback, so each flow reports once, and a repeated
		// result with the same code returns false.
		mPurchaseListener = null;

		if (data == null)
		{
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}
		// A missing RESPONSE_CODE extra counts as OK, so a result that carries only purchase data
		// and a signature still succeeds.
		int responseCode = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

		// There are four outcomes. RESULT_OK with code 0 is a purchase, and RESULT_OK with another
		// code, for example 1, reports that code. RESULT_CANCELED becomes -1005, and any other
		// result code becomes -1006.
		if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK)
		{
			if (purchaseData == null || dataSignature == null)
			{
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchaseData or dataSignature"), null);
				return true;
			}
			Purchase purchase;
			try
			{
				// The purchase is parsed before verification so that a failure message can name
				// the SKU; it is handed to the listener only after its signature verifies.
				purchase = new Purchase(purchaseData, dataSignature);
			}
			catch (JSONException e)
			{
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
				return true;
			}
			if (!verifyPurchase(mSignatureBase64, purchaseData, dataSignature))
			{
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku()), null);
				return true;
			}
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		}
		else if (resultCode == Activity.RESULT_OK)
		{
			listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchashing item."), null);
		}
		else if (resultCode == Activity.RESULT_CANCELED)
		{
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		}
		else
		{
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
		}
		return true;
	}

	/**
	 * Reads the owned purchases and, when querySkuDetails is set, the details of moreSkus, on the
	 * calling thread.
	 */
	public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException
	{
		// The service is read once, so the whole query uses one service object even if
		// onServiceDisconnected clears the field in the meantime.
		IInAppBillingService service = mService;
		if (service == null)
		{
			throw new IabException(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "The billing service is not connected.");
		}
		Inventory inv = new Inventory();
		try
		{
			queryPurchases(service, inv);
			// Details are fetched only when asked for and when there are SKUs to ask about; a null
			// or empty list leaves the inventory with purchases only.
			if (querySkuDetails && moreSkus != null && !moreSkus.isEmpty())
			{
				querySkuDetails(service, inv, moreSkus);
			}
		}
		catch (RemoteException e)
		{
			// RemoteException and JSONException are turned into IabException, so callers,
			// queryInventoryAsync among them, handle a single failure type that carries a result
			// code.
			throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
		}
		catch (JSONException e)
		{
			throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
		}
		return inv;
	}

	/**
	 * The listener always gets exactly one call: on success a code-0 result with the inventory, on
	 * failure the exception's result with a null inventory.
	 */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// This default stands unless queryInventory throws, in which case the exception's
				// result replaces it.
				IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
				Inventory inv = null;
				try
				{
					inv = queryInventory(querySkuDetails, moreSkus);
				}
				catch (IabException e)
				{
					result = e.getResult();
				}
				final IabResult finalResult = result;
				final Inventory finalInv = inv;
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						listener.onQueryInventoryFinished(finalResult, finalInv);
					}
				});
			}
		}, "IabHelper queryInventory").start();
	}

	/**
	 * The purchase's token tells the service what to consume. Nothing is thrown to the caller; the
	 * listener gets the purchase back together with the result.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
	{
		final IInAppBillingService service = mService;
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				IabResult result;
				try
				{
					int response = service.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
					// Any non-zero response becomes a failed result that names the SKU.
					result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
				}
				catch (RemoteException e)
				{
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase.getSku());
				}
				final IabResult finalResult = result;
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						listener.onConsumeFinished(purchase, finalResult);
					}
				});
			}
		}, "IabHelper consume").start();
	}

	/**
	 * Billing codes 0 to 8 come from the table. The helper's negative codes and any other code get
	 * the number followed by a fixed text; for example, -1003 gives "-1003:Purchase signature
	 * verification failed" and 12 gives "12:Unknown".
	 */
	public static String getResponseDesc(int code)
	{
		if (code >= 0 && code < BILLING_RESPONSE_DESCS.length)
		{
			return BILLING_RESPONSE_DESCS[code];
		}
		switch (code)
		{
			case IABHELPER_REMOTE_EXCEPTION:
				return code + ":Remote exception";
			case IABHELPER_BAD_RESPONSE:
				return code + ":Bad response received";
			case IABHELPER_VERIFICATION_FAILED:
				return code + ":Purchase signature verification failed";
			case IABHELPER_SEND_INTENT_FAILED:
				return code + ":Send intent failed";
			case IABHELPER_USER_CANCELLED:
				return code + ":User cancelled";
			case IABHELPER_UNKNOWN_PURCHASE_RESPONSE:
				return code + ":Unknown purchase response";
			default:
				return code + ":Unknown";
		}
	}

	// Owned purchases go into the inventory only when their signature verifies; any that does not
	// fails the whole query.
	private void queryPurchases(IInAppBillingService service, Inventory inv) throws RemoteException, JSONException, IabException
	{
		// getPurchases answers in pages. The first call passes a null token, and each reply's
		// continuation token is passed to the next call until a reply's token is null or empty.
		String continuationToken = null;
		do
		{
			Bundle ownedItems = service.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continuationToken);
			int response = ownedItems.getInt(RESPONSE_CODE);
			if (response != BILLING_RESPONSE_RESULT_OK)
			{
				throw new IabException(response, "Error refreshing inventory (querying owned items).");
			}
			// The two lists are parallel: entry i of the signatures signs entry i of the purchase
			// data.
			ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			if (purchaseDataList == null || signatureList == null)
			{
				throw new IabException(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases doesn't contain required fields.");
			}
			for (int i = 0; i < purchaseDataList.size(); i++)
			{
				// A JSONException from a malformed entry propagates, and queryInventory reports it
				// as a bad response (-1002).
				Purchase purchase = new Purchase(purchaseDataList.get(i), signatureList.get(i));
				if (!verifyPurchase(mSignatureBase64, purchaseDataList.get(i), signatureList.get(i)))
				{
					throw new IabException(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku());
				}
				inv.addPurchase(purchase);
			}
			continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
		}
		while (continuationToken != null && continuationToken.length() > 0);
	}

	private void querySkuDetails(IInAppBillingService service, Inventory inv, List<String> skus) throws RemoteException, JSONException, IabException
	{
		Bundle querySkus = new Bundle();
		// The service takes the SKUs under ITEM_ID_LIST, and putStringArrayList needs an
		// ArrayList, so the given List is copied into one.
		querySkus.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
		Bundle skuDetails = service.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, querySkus);
		int response = skuDetails.getInt(RESPONSE_CODE);
		ArrayList<String> detailsList = skuDetails.getStringArrayList("DETAILS_LIST");
		if (response != BILLING_RESPONSE_RESULT_OK || detailsList == null)
		{
			// A missing list with an OK code is reported as -1002, so the exception never carries
			// a success code; a non-OK code is reported as it is.
			throw new IabException(response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_BAD_RESPONSE : response, "Error refreshing inventory (querying prices of items).");
		}
		for (String json : detailsList)
		{
			// Details are keyed by SKU, so when one SKU appears twice the last entry is kept.
			inv.addSkuDetails(new SkuDetails(json));
		}
	}

	// True only when the signature is a valid SHA1withRSA signature of the data by the key; a
	// missing or malformed key or signature never verifies.
	private boolean verifyPurchase(String base64PublicKey, String signedData, String signature)
	{
		try
		{
			// The key is decoded from base64 and read as an X.509-encoded RSA public key on every
			// call.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			// These are the UTF-8 bytes of the string exactly as the service returned it, because
			// the signature covers those bytes.
			verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
			if (verifier.verify(Base64.decode(signature, Base64.DEFAULT)))
			{
				return true;
			}
			Log.w(TAG, "Signature verification failed.");
		}
		catch (GeneralSecurityException | RuntimeException e)
		{
			Log.w(TAG, "Purchase could not be verified: " + e);
		}
		return false;
	}

	/**
	 * Writes nothing until enableDebugLogging(true) has been called.
	 */
	private void logDebug(String msg)
	{
		if (mDebugLog)
		{
			Log.d(TAG, msg);
		}
	}
}
