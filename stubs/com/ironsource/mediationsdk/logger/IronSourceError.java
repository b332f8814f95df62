/*
 * Stand-in for the mediation SDK's error (com.ironsource.mediationsdk.logger.IronSourceError): a code
 * and a message, which toString gives together.
 */
package com.ironsource.mediationsdk.logger;

/**
 * Lacks the SDK class's getErrorCode and getErrorMessage getters.
 */
public class IronSourceError
{
    private final int code;
    private final String message;

    public IronSourceError(int code, String message)
    {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString()
    {
        return "error " + code + ": " + message;
    }
}
