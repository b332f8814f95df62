/*
 * Wraps an IabResult in a checked exception, so the synchronous billing calls can fail with a
 * response code that callers recover through getResult.
 */
package com.draderel.androidiablibrary;

/**
 * Thrown by IabHelper's synchronous calls when an operation fails; carries the failed IabResult.
 */
public class IabException extends Exception
{
	private static final long serialVersionUID = 1L;

	IabResult mResult;

	public IabException(IabResult result)
	{
		// The exception text is the result's message, which already ends with the response
		// description.
		super(result.getMessage());
		mResult = result;
	}

	public IabException(int response, String message)
	{
		this(new IabResult(response, message));
	}

	public IabResult getResult()
	{
		return mResult;
	}
}
