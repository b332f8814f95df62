/*
 * Stand-in for the Facebook SDK's FacebookRequestError: the error a Graph request answers with.
 */
package com.facebook;

public class FacebookRequestError
{
    public enum Category
    {
        AUTHENTICATION, NOT_FOUND, BAD_REQUEST
    }

    private final int statusCode;
    private final Category category;
    private final int errorCode;
    private final String errorMessage;

    FacebookRequestError(int statusCode, Category category, int errorCode, String errorMessage)
    {
        this.statusCode = statusCode;
        this.category = category;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getRequestStatusCode()
    {
        return statusCode;
    }

    public Category getCategory()
    {
        return category;
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    // The stand-in's errors have no sub-code.
    public int getSubErrorCode()
    {
        return -1;
    }

    public String getErrorType()
    {
        // The category's name stands in for the server's own error type string, which is what the
        // real class returns.
        return category.toString();
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }

    // Only a sign-in problem is one the user can act on.
    public boolean shouldNotifyUser()
    {
        return category == Category.AUTHENTICATION;
    }

    // No user-facing message resource.
    public int getUserActionMessageId()
    {
        return 0;
    }

    public FacebookException getException()
    {
        return new FacebookException(errorMessage);
    }
}
