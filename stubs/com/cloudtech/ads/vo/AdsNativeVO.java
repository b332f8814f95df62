/*
 * Stand-in for the CloudTech ad SDK's raw native ad data (com.cloudtech.ads.vo.AdsNativeVO); the
 * bridge only logs it, and this stand-in never delivers one.
 */
package com.cloudtech.ads.vo;

public class AdsNativeVO
{
}
