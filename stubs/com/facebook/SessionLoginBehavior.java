/*
 * Stand-in for the Facebook SDK's SessionLoginBehavior: how the sign-in is shown.
 */
package com.facebook;

public enum SessionLoginBehavior
{
    /**
     * The SDK also has SSO_ONLY and SUPPRESS_SSO.
     */
    SSO_WITH_FALLBACK
}
