/*
 * Stand-in for the CloudTech ad SDK's loaded video handle (com.cloudtech.ads.core.CTVideo);
 * CTServiceVideo knows which slot each one was loaded for.
 */
package com.cloudtech.ads.core;

public class CTVideo
{
}
