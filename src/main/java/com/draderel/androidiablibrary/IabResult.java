/*
 * Pairs a response code with a message that always ends in the code's description from
 * IabHelper.getResponseDesc.
 */
package com.draderel.androidiablibrary;

/**
 * The outcome of an in-app billing operation: a billing response code (0 is success) or one of
 * IabHelper's own codes, with a message that describes it.
 */
public class IabResult
{
	int mResponse;
	String mMessage;

	public IabResult(int response, String message)
	{
		mResponse = response;
		// A null or blank message is replaced by the description alone; otherwise the description
		// is appended. For example, (-1005, "User canceled.") gives "User canceled. (response:
		// -1005:User cancelled)".
		if (message == null || message.trim().length() == 0)
		{
			mMessage = IabHelper.getResponseDesc(response);
		}
		else
		{
			mMessage = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
		}
	}

	public int getResponse()
	{
		return mResponse;
	}

	public String getMessage()
	{
		return mMessage;
	}

	/**
	 * Only code 0 counts as success, so none of the helper's negative codes ever does.
	 */
	public boolean isSuccess()
	{
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	@Override
	public String toString()
	{
		return "IabResult: " + getMessage();
	}
}
