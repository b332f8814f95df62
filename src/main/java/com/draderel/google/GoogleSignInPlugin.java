/*
 * Bridges Google Sign-In to a Unity scene through one GoogleApiClient. The managed side calls init
 * with the name of a callback object, then connect, then silentSignIn, signIn or signOut. Outcomes
 * come back asynchronously as Unity messages sent to that object. init registers the plugin with
 * the current UnityPluginActivity so that activity results and lifecycle events reach it, and
 * builds the client that every other method shares. Connection callbacks, the sign-in UI result
 * and sign-out completion all funnel into private handle methods, which send a JSON string or an
 * empty string as the message argument.
 */
package com.draderel.google;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.draderel.unityutilities.BaseUnityPlugin;
import com.draderel.unityutilities.UnityPluginActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance acts as both the connection and the failure listener, so it must be the object
 * handed to the client builder in init.
 */
public class GoogleSignInPlugin extends BaseUnityPlugin implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Request codes for the sign-in activity and for connection resolution; onActivityResult tells
     * the two flows apart by them, so they must stay distinct.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final int RC_RESOLVE_CONNECTION_FAILED = 1001;
    private static final String TAG = "GoogleSignInPlugin";
    /**
     * Method names invoked on the callback GameObject, so the managed receiver must define methods
     * with exactly these names.
     */
    private static final String ON_GOOGLE_CONNECTED = "OnGoogleConnected";
    private static final String ON_GOOGLE_CONNECTION_FAILED = "OnGoogleConnectionFailed";
    private static final String ON_GOOGLE_CONNECTION_SUSPENDED = "OnGoogleConnectionSuspended";
    private static final String ON_GOOGLE_SIGNED_OUT = "OnGoogleSignedOut";
    private static final String ON_GOOGLE_SIGN_IN_RESULT_RECEIVED = "OnGoogleSignInResultReceived";

    private GoogleApiClient _googleApiClient;
    private boolean         _resolvingError = false;
    /**
     * Set by init once the activity and name checks pass, even if the client id check then fails;
     * every handler sends its message to this object.
     */
    private String          _callbackGameObjectName = null;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    public GoogleSignInPlugin()
    {

    }

    /**
     * Returns true only when the client was built. Any other path logs and returns false,
     * including a thrown exception such as a missing resource, which the catch reports the same
     * way. Calling it again repeats addPlugin and replaces the client.
     */
    public boolean init(String callbackGameObjectName) {
        try {
            UnityPluginActivity activity = UnityPluginActivity.getCurrent();

            if (activity == null) {
                Log.wtf(TAG, "init error: No current UnityPluginActivity.");
            }
            else if (callbackGameObjectName == null || callbackGameObjectName.isEmpty()) {
                // Without a callback object no results can be delivered, so fail.
                Log.e(TAG, "init error: No callback object name.");
            }
            else {
                _callbackGameObjectName = callbackGameObjectName;
                // The ID token requested below is issued for this server client id, which is read
                // from the app's string resources.
                String serverClientIdResource = activity.getResources().getString(R.string.Server_Client_Id);

                if (serverClientIdResource == null || serverClientIdResource.isEmpty()) {
                    Log.e(TAG, "init error: Server_Client_Id not configured.");
                }
                else {
                    Log.d(TAG, "Server_Client_Id: " + serverClientIdResource);
                    // Registering before the client exists lets the activity forward
                    // onActivityResult and lifecycle calls to this plugin.
                    activity.addPlugin(this);

                    // requestIdToken and requestProfile make a successful account carry the id
                    // token, display name and photo URL that profileToJsonObject reads.
                    GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestIdToken(serverClientIdResource)
                            .requestProfile()
                            .build();

                    // The client is built but not connected; the caller must call connect and wait
                    // for OnGoogleConnected before any sign-in call.
                    _googleApiClient = new GoogleApiClient.Builder(activity)
                            .addConnectionCallbacks(this)
                            .addOnConnectionFailedListener(this)
                            .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                            .build();

                    return true;
                }
            }
        }
        catch (Exception e) {
            Log.e(TAG, "init error.", e);
        }

        return false;
    }

    /**
     * Connecting is asynchronous: the outcome arrives through onConnected or onConnectionFailed,
     * not as a return value. It needs a prior successful init, which creates the client.
     */
    public void connect() {
        _googleApiClient.connect();
    }

    public boolean isConnected() {
        return _googleApiClient.isConnected();
    }

    /**
     * Returns true when the request was issued, not when sign-in succeeded. The result comes as
     * OnGoogleSignInResultReceived, either at once on this thread when the library already has an
     * answer, or later from the callback.
     */
    public boolean silentSignIn() {
        boolean success = true;

        if (!isConnected()) {
            success = false;
            Log.e(TAG, "silentSignIn: Must be connected.");
        }
        else {
            OptionalPendingResult<GoogleSignInResult> pendingResult = Auth.GoogleSignInApi.silentSignIn(_googleApiClient);

            if (pendingResult.isDone()) {
                // There's immediate result available.
                handleSignInResult(pendingResult.get());
            } else {
                // There's no immediate result ready, wait for the async callback.
                pendingResult.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                    @Override
                    public void onResult(@NonNull GoogleSignInResult googleSignInResult) {
                        handleSignInResult(googleSignInResult);
                    }
                });
            }
        }

        return success;
    }

    /**
     * Hands control to the Google sign-in activity; its result returns through onActivityResult
     * under RC_SIGN_IN. Returns true once that activity is started.
     */
    public boolean signIn() {
        boolean success = false;

        if (!isConnected()) {
            Log.e(TAG, "signIn: Must be connected.");
        }
        else {
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(_googleApiClient);
            UnityPluginActivity activity = UnityPluginActivity.getCurrent();

            if (activity == null) {
                Log.wtf(TAG, "sign in error: No current UnityPluginActivity.");
            }
            else {
                activity.startActivityForResult(signInIntent, RC_SIGN_IN);
                success = true;
            }
        }

        return success;
    }

    /**
     * OnGoogleSignedOut is sent whatever the returned Status says, because the callback ignores
     * it.
     */
    public boolean signOut() {
        boolean success = true;

        if (!isConnected()) {
            Log.e(TAG, "signOut: Must be connected.");
            success = false;
        }
        else {
            Auth.GoogleSignInApi.signOut(_googleApiClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(@NonNull Status status) {
                    handleSignedOut();
                }
            });
        }

        return success;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The client holds the activity and this plugin's callbacks, so it is let go with them.
        if (_googleApiClient != null) {
            _googleApiClient.disconnect();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // ConnectionCallbacks

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.d(TAG, "onConnected.");
        handleOnConnected();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d(TAG, "onConnectionSuspended.");
        handleOnConnectionSuspended(cause);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // OnConnectionFailedListener

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed.");

        // When a resolution exists, the resolution activity is started and no failure is reported
        // yet. onActivityResult, under RC_RESOLVE_CONNECTION_FAILED, later either retries or
        // reports it.
        if (connectionResult.hasResolution()) {
            // There is a resolution that can be started, try that.

            try {
                UnityPluginActivity activity = UnityPluginActivity.getCurrent(); // Need to have your Activity wrapper set before this is called.
                connectionResult.startResolutionForResult(activity, RC_RESOLVE_CONNECTION_FAILED);
                // Returning here skips the failure message; only a resolution that could not be
                // launched falls through to report it.
                return;
            } catch (IntentSender.SendIntentException e) {
                // There was a problem with the pending intent that's contained in connectionResult.
                Log.e(TAG, "Error starting connection error resolution.", e);
            }
        }

        // Report the failure to the managed side.

        handleOnConnectionFailed(connectionResult.getErrorMessage(), connectionResult.getErrorCode());
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Root Activity events

    @Override
    public void onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        // The activity forwards every result here, so request codes other than the two above are
        // ignored.
        super.onActivityResult(currentActivity, requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            // A Google Sign-In UI was shown to the player, and Activity control had been given to this app.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
        else if (requestCode == RC_RESOLVE_CONNECTION_FAILED) {
            // An intent was started to resolve a connection error, and it's complete.
            if (resultCode == Activity.RESULT_OK) {
                // Retry connection.
                _googleApiClient.connect();
            }
            else {
                // No ConnectionResult exists on this path, so a fixed message and error code 0 are
                // reported instead.
                handleOnConnectionFailed("Connection resolution failed.", 0);
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Handlers

    private void handleOnConnected() {
        UnityPluginActivity.unitySendMessage(_callbackGameObjectName, ON_GOOGLE_CONNECTED, "");
    }

    /**
     * Sends for example {"errorMessage":"...","errorCode":4}. JSONObject.put with a null value
     * removes the key, so a null error message leaves only errorCode in the payload.
     */
    private void handleOnConnectionFailed(String errorMessage, int errorCode) {
        try {
            JSONObject args = new JSONObject();
            args.put("errorMessage", errorMessage);
            args.put("errorCode", errorCode);
            UnityPluginActivity.unitySendMessage(_callbackGameObjectName, ON_GOOGLE_CONNECTION_FAILED, args.toString());
        }
        catch (JSONException exception) {
            Log.wtf(TAG, "handleOnConnectionFailed: JSON error", exception);
        }
    }

    /**
     * The suspension cause is passed through unchanged as {"cause":n}; the client is not
     * reconnected here.
     */
    private void handleOnConnectionSuspended(int cause) {
        try {
            JSONObject args = new JSONObject();
            args.put("cause", cause);
            UnityPluginActivity.unitySendMessage(_callbackGameObjectName, ON_GOOGLE_CONNECTION_SUSPENDED, args.toString());
        }
        catch (JSONException exception) {
            Log.wtf(TAG, "handleOnConnectionSuspended: JSON error", exception);
        }
    }

    private void handleSignedOut() {
        UnityPluginActivity.unitySendMessage(_callbackGameObjectName, ON_GOOGLE_SIGNED_OUT, "");
    }

    /**
     * A null result sends nothing, so the managed side hears nothing for that attempt. Success
     * sends {"profile":{...}}. Failure sends errorMessage from Status.toString() and errorCode
     * from the status code, so the receiver can tell the two apart by which keys are present.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        try {
            if (result != null) {
                JSONObject args = new JSONObject();

                if (result.isSuccess()) {
                    args.put("profile", profileToJsonObject(result.getSignInAccount()));
                } else {
                    args.put("errorMessage", result.getStatus().toString());
                    args.put("errorCode", result.getStatus().getStatusCode());
                }

                UnityPluginActivity.unitySendMessage(_callbackGameObjectName, ON_GOOGLE_SIGN_IN_RESULT_RECEIVED, args.toString());
            }
        }
        catch (JSONException exception) {
            Log.wtf(TAG, "handleSignInResult: JSON error", exception);
        }
    }

    /**
     * JSONObject.put drops a key whose value is null, so a missing name, photo or token is absent
     * rather than null. The photo Uri is stored as an object and written out as its toString text
     * when the JSON is serialized.
     */
    private JSONObject profileToJsonObject(@NonNull GoogleSignInAccount profile) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("displayName", profile.getDisplayName());
        json.put("photoUrl", profile.getPhotoUrl());
        json.put("idToken", profile.getIdToken());
        json.put("userId", profile.getId());
        return json;
    }
}
