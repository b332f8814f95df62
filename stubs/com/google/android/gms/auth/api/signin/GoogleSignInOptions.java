/*
 * Stand-in for Google Play services' GoogleSignInOptions (com.google.android.gms.auth.api.signin):
 * what a sign-in asks for, an ID token for a server client id and the profile.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions
{
    /**
     * Profile is off here, so sign-ins made with it get no name or photo; the real DEFAULT_SIGN_IN
     * already includes the basic profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, false);

    final String serverClientId;
    final boolean profile;

    private GoogleSignInOptions(String serverClientId, boolean profile)
    {
        this.serverClientId = serverClientId;
        this.profile = profile;
    }

    public static class Builder
    {
        private String serverClientId;
        private boolean profile;

        public Builder(GoogleSignInOptions options)
        {
            serverClientId = options.serverClientId;
            profile = options.profile;
        }

        public Builder requestIdToken(String serverClientId)
        {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestProfile()
        {
            profile = true;
            return this;
        }

        public GoogleSignInOptions build()
        {
            return new GoogleSignInOptions(serverClientId, profile);
        }
    }
}
