/*
 * Stand-in for the CloudTech ad SDK's image ratio choice (com.cloudtech.ads.enums.CTImageRatioType).
 */
package com.cloudtech.ads.enums;

public enum CTImageRatioType
{
    RATIO_19_TO_10(19, 10);

    public final int width;
    public final int height;

    CTImageRatioType(int width, int height)
    {
        this.width = width;
        this.height = height;
    }
}
