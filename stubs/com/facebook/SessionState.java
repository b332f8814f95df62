/*
 * Stand-in for the Facebook SDK's SessionState: the states a session goes through.
 */
package com.facebook;

public enum SessionState
{
    /**
     * The SDK also has CREATED_TOKEN_LOADED and CLOSED_LOGIN_FAILED.
     */
    CREATED, OPENING, OPENED, OPENED_TOKEN_UPDATED, CLOSED
}
