/*
 * Stand-in for Google Play services' GoogleSignInAccount (com.google.android.gms.auth.api.signin):
 * the signed-in account.
 */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/**
 * Unlike the Play services class, this stub is not Parcelable and has no getEmail.
 */
public class GoogleSignInAccount
{
    private final String id;
    private final String displayName;
    private final Uri photoUrl;
    private final String idToken;

    GoogleSignInAccount(String id, String displayName, Uri photoUrl, String idToken)
    {
        this.id = id;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
        this.idToken = idToken;
    }

    public String getId()
    {
        return id;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public Uri getPhotoUrl()
    {
        return photoUrl;
    }

    public String getIdToken()
    {
        return idToken;
    }
}
