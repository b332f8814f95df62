/*
 * Stand-in for the Audience ads SDK's AdError (com.facebook.ads.AdError): the code and message of a
 * failed request or show.
 */
package com.facebook.ads;

public class AdError
{
    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage)
    {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }
}
