/*
 * Stand-in for the Facebook SDK's LoggingBehavior: the kinds of SDK logging the plug-in switches on.
 */
package com.facebook;

public enum LoggingBehavior
{
    CACHE, DEVELOPER_ERRORS, INCLUDE_ACCESS_TOKENS, INCLUDE_RAW_RESPONSES, REQUESTS
}
