/*
 * Stand-in for the CloudTech ad SDK's native ad (com.cloudtech.ads.core.CTNative): the slot it was
 * asked for, and whether it loaded or why not.
 */
package com.cloudtech.ads.core;

public class CTNative
{
    private final String slotId;
    private final String errorsMsg;

    CTNative(String slotId, String errorsMsg)
    {
        this.slotId = slotId;
        this.errorsMsg = errorsMsg;
    }

    public boolean isLoaded()
    {
        return errorsMsg == null;
    }

    public String getErrorsMsg()
    {
        return errorsMsg;
    }

    public String getSlotId()
    {
        return slotId;
    }
}
