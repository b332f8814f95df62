/*
 * Checks GoogleSignInPlugin through init, connect, sign-in by screen and silently, and sign-out,
 * as seen in the messages sent to the Unity object named at init. installPlayServices registers
 * the Google Play services package, which connect needs. Until connected, the sign-in calls return
 * false. screenReturns answers the screen that signIn started. lastSignInResult parses the newest
 * sign-in result as JSON, so each check reads the answer to the call just made.
 */
package com.draderel.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.util.Base64;

import com.draderel.unityutilities.UnityTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

public class GoogleSignInPluginTest extends UnityTest
{
    private GoogleSignInPlugin plugin;

    // The host's part: Google Play services is installed on the device.
    private void installPlayServices()
    {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(activity.getPackageManager()).installPackage(playServices);
    }

    private void initPlugin()
    {
        plugin = create(GoogleSignInPlugin.class);
        // init must report true, or nothing later in the test means anything.
        assertTrue((Boolean) call(plugin, "init", "GoogleReceiver"));
    }

    private void connect()
    {
        installPlayServices();
        initPlugin();
        call(plugin, "connect");
        idle();
    }

    // The host's part: the sign-in screen started by signIn returns an account, or none.
    private void screenReturns(Intent account)
    {
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        // A null account answers RESULT_CANCELED with no data; otherwise the intent's extras come
        // back with RESULT_OK as the chosen account.
        shadowOf(activity).receiveResult(screen.intent, account == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, account);
    }

    private JSONObject lastSignInResult() throws Exception
    {
        List<String> results = sent("OnGoogleSignInResultReceived");
        // Returns the newest result and throws if none was sent.
        return new JSONObject(results.get(results.size() - 1));
    }

    @Test
    public void initNeedsACallbackObjectName()
    {
        assertTrue((Boolean) call(create(GoogleSignInPlugin.class), "init", "GoogleReceiver"));
        // An empty callback object name is refused.
        assertFalse((Boolean) call(create(GoogleSignInPlugin.class), "init", ""));
    }

    @Test
    public void connectReportsConnected()
    {
        connect();
        // Messages are object, method and argument separated by spaces; OnGoogleConnected carries
        // an empty argument, hence the trailing space.
        assertEquals(List.of("GoogleReceiver OnGoogleConnected "), sent());
        assertTrue((Boolean) call(plugin, "isConnected"));
    }

    @Test
    public void withoutConnectionNothingStartsAndWithoutPlayServicesConnectFails() throws Exception
    {
        initPlugin();
        // Not connected, so all three calls refuse and start no screen.
        assertFalse((Boolean) call(plugin, "signIn"));
        assertFalse((Boolean) call(plugin, "signOut"));
        assertFalse((Boolean) call(plugin, "silentSignIn"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        call(plugin, "connect");
        idle();
        JSONObject failure = new JSONObject(sent("OnGoogleConnectionFailed").get(0));
        // Without Play services, connect fails with a JSON error carrying SERVICE_MISSING and code
        // 1.
        assertEquals("SERVICE_MISSING", failure.getString("errorMessage"));
        assertEquals(1, failure.getInt("errorCode"));
        assertFalse((Boolean) call(plugin, "isConnected"));
    }

    @Test
    public void signInThroughTheScreenThenSilently() throws Exception
    {
        connect();
        assertTrue((Boolean) call(plugin, "silentSignIn"));
        // Before any account is known, silent sign-in answers with code 4 and SIGN_IN_REQUIRED in
        // the message.
        assertEquals(4, lastSignInResult().getInt("errorCode"));
        assertTrue(lastSignInResult().getString("errorMessage").contains("SIGN_IN_REQUIRED"));

        assertTrue((Boolean) call(plugin, "signIn"));
        screenReturns(null);
        // A cancelled screen gives code 16.
        assertEquals(16, lastSignInResult().getInt("errorCode"));

        call(plugin, "signIn");
        screenReturns(new Intent().putExtra("id", "1234").putExtra("displayName", "Ann").putExtra("photoUrl", "content://photos/ann"));
        JSONObject profile = lastSignInResult().getJSONObject("profile");
        assertEquals("Ann", profile.getString("displayName"));
        assertEquals("1234", profile.getString("userId"));
        assertEquals("content://photos/ann", profile.getString("photoUrl"));
        // The part of idToken after the first '.' is URL-safe Base64. Decoded, it includes the
        // Server_Client_Id string resource.
        String claims = new String(Base64.decode(profile.getString("idToken").split("\\.")[1], Base64.URL_SAFE));
        assertTrue(claims.contains(activity.getString(R.string.Server_Client_Id)));

        call(plugin, "silentSignIn");
        // Silent sign-in after a sign-in by screen returns the same profile, compared as JSON
        // text.
        assertEquals(profile.toString(), lastSignInResult().getJSONObject("profile").toString());
    }

    @Test
    public void signOutForgetsTheAccount() throws Exception
    {
        connect();
        call(plugin, "signIn");
        screenReturns(new Intent().putExtra("id", "1234"));
        // Sign-out succeeds while connected and is reported after idle. A silent sign-in
        // afterwards again answers code 4.
        assertTrue((Boolean) call(plugin, "signOut"));
        idle();
        assertEquals(List.of(""), sent("OnGoogleSignedOut"));
        call(plugin, "silentSignIn");
        assertEquals(4, lastSignInResult().getInt("errorCode"));
    }
}
