/*
 * Stand-in for Google Play services' sign-in calls (com.google.android.gms.auth.api.signin
 * .GoogleSignInApi). The signed-in account is kept in the app's preferences, as the device keeps
 * it. The sign-in screen (the host's part) answers its intent with the account as the extras id,
 * displayName and photoUrl, or with none when cancelled; the ID token is made from the server
 * client id the client asked for and the account.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Base64;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

public class GoogleSignInApi
{
    private static final int SIGN_IN_REQUIRED = 4;
    private static final int CANCELED = 16;
    private static final String PREFS = "com.google.android.gms.auth.signin";

    // The client whose sign-in screen was asked for last: the screen's answer signs in to it.
    private static GoogleApiClient signingIn;

    private static SharedPreferences accountStore(GoogleApiClient client)
    {
        return client.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client)
    {
        SharedPreferences store = accountStore(client);
        if (!store.contains("id"))
        {
            return new OptionalPendingResult<GoogleSignInResult>(new GoogleSignInResult(new Status(SIGN_IN_REQUIRED, "SIGN_IN_REQUIRED"), null));
        }
        String photoUrl = store.getString("photoUrl", null);
        GoogleSignInAccount account = new GoogleSignInAccount(store.getString("id", null), store.getString("displayName", null),
                photoUrl == null ? null : Uri.parse(photoUrl), store.getString("idToken", null));
        return new OptionalPendingResult<GoogleSignInResult>(new GoogleSignInResult(new Status(0, "SUCCESS"), account));
    }

    public Intent getSignInIntent(GoogleApiClient client)
    {
        signingIn = client;
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage("com.google.android.gms");
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data)
    {
        String id = data == null ? null : data.getStringExtra("id");
        if (id == null)
        {
            return new GoogleSignInResult(new Status(CANCELED, "CANCELED"), null);
        }
        GoogleSignInOptions options = signingIn.getApiOptions(Auth.GOOGLE_SIGN_IN_API);
        String displayName = options.profile ? data.getStringExtra("displayName") : null;
        String photoUrl = options.profile ? data.getStringExtra("photoUrl") : null;
        String idToken = null;
        if (options.serverClientId != null)
        {
            // An unsigned token: header and claims (audience, subject), each base64url.
            String claims = "{\"aud\":" + JSONObject.quote(options.serverClientId) + ",\"sub\":" + JSONObject.quote(id) + "}";
            idToken = base64Url("{\"alg\":\"none\"}") + "." + base64Url(claims) + ".";
        }
        accountStore(signingIn).edit().putString("id", id).putString("displayName", displayName)
                .putString("photoUrl", photoUrl).putString("idToken", idToken).commit();
        return new GoogleSignInResult(new Status(0, "SUCCESS"),
                new GoogleSignInAccount(id, displayName, photoUrl == null ? null : Uri.parse(photoUrl), idToken));
    }

    public OptionalPendingResult<Status> signOut(GoogleApiClient client)
    {
        accountStore(client).edit().clear().commit();
        return new OptionalPendingResult<Status>(new Status(0, "SUCCESS"));
    }

    private static String base64Url(String text)
    {
        return Base64.encodeToString(text.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
