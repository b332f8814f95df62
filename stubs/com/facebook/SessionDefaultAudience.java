/*
 * Stand-in for the Facebook SDK's SessionDefaultAudience: who sees what the app posts by default.
 */
package com.facebook;

public enum SessionDefaultAudience
{
    NONE, ONLY_ME, FRIENDS, EVERYONE
}
