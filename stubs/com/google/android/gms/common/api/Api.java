/*
 * Stand-in for Google Play services' Api (com.google.android.gms.common.api): names a service that a
 * GoogleApiClient is built with; O is the type of the options given with it.
 */
package com.google.android.gms.common.api;

public final class Api<O>
{
}
