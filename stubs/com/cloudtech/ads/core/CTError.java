/*
 * Stand-in for the CloudTech ad SDK's load error (com.cloudtech.ads.core.CTError): its message.
 */
package com.cloudtech.ads.core;

public class CTError
{
    private final String msg;

    public CTError(String msg)
    {
        this.msg = msg;
    }

    public String getMsg()
    {
        return msg;
    }
}
