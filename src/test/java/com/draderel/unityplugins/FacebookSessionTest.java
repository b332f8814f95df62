/*
 * Checks the login session bridge end to end: opening for read and publish, Graph requests, photo
 * uploads, dialogs and the key hash. Each public bridge call returns true when it has been
 * accepted, and its result reaches Unity later as JSON, after idle() has run the main looper. The
 * JSON always carries the cookie the call was given, so a test can match an answer to its request.
 * State changes go to OnFacebookSessionStateChanged with the cookie given at init, requests to
 * OnFacebookSessionRequestComplete and dialogs to OnFacebookSessionDialogComplete.
 */
package com.draderel.unityplugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;

import com.draderel.unityutilities.UnityTest;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;

public class FacebookSessionTest extends UnityTest
{
    private static final String STATE = "OnFacebookSessionStateChanged";
    private static final String REQUEST = "OnFacebookSessionRequestComplete";
    private static final String DIALOG = "OnFacebookSessionDialogComplete";

    /**
     * Read permissions and audience are given as text, "FbReceiver" is the Unity object that gets
     * the messages and 7 is the cookie every state message carries; when open is true the session
     * is also opened and the looper run, so it leaves in OPENED.
     */
    private FacebookSession init(boolean open)
    {
        FacebookSession session = create(FacebookSession.class);
        assertTrue(call(session, "init", "email,user_likes", "FRIENDS", "FbReceiver", 7));
        if (open)
        {
            assertTrue(call(session, "openForRead"));
            idle();
        }
        return session;
    }

    /**
     * Takes the newest message sent to that method; with none sent, get(-1) throws, so a missing
     * answer fails the test.
     */
    private static JSONObject last(String method) throws JSONException
    {
        List<String> messages = sent(method);
        return new JSONObject(messages.get(messages.size() - 1));
    }

    /**
     * Every request here uses cookie 3 and checks that the answer echoes it back; params is a JSON
     * object as text, or null for none.
     */
    private static JSONObject request(FacebookSession session, String path, String params, String method) throws JSONException
    {
        assertTrue(call(session, "graphRequest", path, params, method, 3));
        idle();
        JSONObject answer = last(REQUEST);
        assertEquals(3, answer.getInt("cookie"));
        return answer;
    }

    @Test
    public void openForReadSignsInAndCloseClearsTheToken()
    {
        FacebookSession session = init(true);
        assertEquals(List.of("{\"cookie\":7,\"state\":\"OPENING\"}", "{\"cookie\":7,\"state\":\"OPENED\"}"), sent(STATE));
        assertEquals("OPENED", call(session, "getState"));
        assertFalse(((String) call(session, "getAccessToken")).isEmpty());
        // The expiration date is in seconds, hence the division of the current milliseconds by
        // 1000.
        assertTrue((long) call(session, "getExpirationDate") > System.currentTimeMillis() / 1000);
        assertEquals("email,user_likes", call(session, "getPermissions"));

        // Publish permissions are appended after the read ones, and the session moves to
        // OPENED_TOKEN_UPDATED rather than back to OPENED.
        assertTrue(call(session, "requestNewPublishPermissions", "publish_actions", "EVERYONE"));
        idle();
        assertEquals("OPENED_TOKEN_UPDATED", call(session, "getState"));
        assertEquals("email,user_likes,publish_actions", call(session, "getPermissions"));

        // Closing with true also clears the token, so getAccessToken returns an empty string
        // afterwards.
        call(session, "close", true);
        assertEquals("CLOSED", call(session, "getState"));
        assertEquals("", call(session, "getAccessToken"));
    }

    @Test
    public void aFailedOpenIsReportedWithItsError() throws JSONException
    {
        FacebookSession session = init(true);
        // Opening a session that is already open is still accepted, but the state message reports
        // the failure with an error object while the state stays OPENED.
        assertTrue(call(session, "openForRead"));
        idle();
        JSONObject failed = last(STATE);
        assertEquals("OPENED", failed.getString("state"));
        assertEquals(UnsupportedOperationException.class.getName(), failed.getJSONObject("error").getString("exceptiontype"));
    }

    @Test
    public void graphRequestPostsAndReadsBack() throws JSONException
    {
        FacebookSession session = init(true);
        // The id returned by the POST is used as the path of the GET that reads the post back.
        String id = request(session, "me/feed", "{\"message\":\"hi\"}", "POST").getJSONObject("result").getString("id");
        assertEquals("hi", request(session, id, null, "GET").getJSONObject("result").getString("message"));
    }

    @Test
    public void graphRequestErrorsAndRefusals() throws JSONException
    {
        FacebookSession session = init(true);
        JSONObject error = request(session, "no_such_id", null, "GET").getJSONObject("error");
        assertEquals(404, error.getInt("requeststatuscode"));
        assertEquals("NOT_FOUND", error.getString("category"));
        assertFalse(error.getString("errormessage").isEmpty());
        // A token given in the params is used instead of the session's.
        assertEquals(401, request(session, "me", "{\"access_token\":\"forged\"}", "GET").getJSONObject("error").getInt("requeststatuscode"));

        // Counts every message so far to show that the calls below send nothing: malformed JSON
        // and a non-string value are refused at once, and cookie 0 is accepted but never answered.
        int before = sent().size();
        assertFalse(call(session, "graphRequest", "me/feed", "{bad", "POST", 3));
        assertFalse(call(session, "graphRequest", "me/feed", "{\"count\":2}", "POST", 3));
        assertTrue(call(session, "graphRequest", "me/feed", "{\"message\":\"quiet\"}", "POST", 0));
        idle();
        assertEquals(before, sent().size());

        // A session that is not open lends no token.
        session = init(false);
        assertEquals("AUTHENTICATION", request(session, "me", null, "GET").getJSONObject("error").getString("category"));
    }

    @Test
    public void uploadPhotoFromFileNeedsTheFileAndAnOpenSession() throws Exception
    {
        FacebookSession session = init(false);
        File file = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file))
        {
            out.write(new byte[] { 1, 2, 3, 4, 5 });
        }
        // Neither upload is accepted while the session is not open, whatever the file or data.
        assertFalse(call(session, "uploadPhotoRequestWithFile", file.getPath(), "me/photos", "sea", 4));
        assertFalse(call(session, "uploadPhotoRequestWithImageData", new byte[] { 1 }, "me/photos", "sea", 4));

        assertTrue(call(session, "openForRead"));
        idle();
        assertTrue(call(session, "uploadPhotoRequestWithFile", file.getPath(), "me/photos", "sea", 4));
        idle();
        JSONObject answer = last(REQUEST);
        assertEquals(4, answer.getInt("cookie"));
        JSONObject photo = request(session, answer.getJSONObject("result").getString("id"), null, "GET").getJSONObject("result");
        // "picture" reads back as 5, the number of bytes written to the file.
        assertEquals(5, photo.getInt("picture"));
        assertEquals("sea", photo.getString("caption"));

        // A path with no file behind it is refused even on an open session.
        assertFalse(call(session, "uploadPhotoRequestWithFile", new File(activity.getCacheDir(), "none.png").getPath(), "me/photos", "", 4));
    }

    @Test
    public void showDialogCompletesWithTheResult() throws JSONException
    {
        FacebookSession session = init(false);
        // Like requests, a dialog needs an open session.
        assertFalse(call(session, "showDialog", "feed", "{\"link\":\"x\"}", 5));
        assertTrue(call(session, "openForRead"));
        idle();
        assertTrue(call(session, "showDialog", "feed", "{\"link\":\"x\"}", 5));
        idle();
        JSONObject answer = last(DIALOG);
        assertEquals(5, answer.getInt("cookie"));
        assertEquals("x", answer.getJSONObject("result").getString("link"));
        assertFalse(answer.getJSONObject("result").getString("id").isEmpty());
        // Once the dialog has completed it is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aCancelledDialogIsNoErrorButALostSessionIs() throws JSONException
    {
        FacebookSession session = init(true);
        assertTrue(call(session, "showDialog", "feed", null, 5));
        // Runs only the single task that puts the dialog on screen, so it can be cancelled before
        // it completes on its own.
        shadowOf(activity.getMainLooper()).runOneTask();
        ShadowDialog.getLatestDialog().cancel();
        idle();
        // A cancelled dialog answers with its cookie alone, neither result nor error.
        assertEquals("{\"cookie\":5}", sent(DIALOG).get(0));

        assertTrue(call(session, "showDialog", "feed", null, 6));
        // Closing the session while a dialog is pending makes the dialog end with an error.
        call(session, "close", false);
        idle();
        JSONObject answer = last(DIALOG);
        assertEquals(6, answer.getInt("cookie"));
        assertEquals("com.facebook.FacebookException", answer.getJSONObject("error").getString("exceptiontype"));
    }

    @Test
    public void keyHashIsTheFirstSignaturesSha1() throws Exception
    {
        FacebookSession session = create(FacebookSession.class);
        // With no signatures installed the key hash is empty.
        assertEquals("", call(session, "getKeyHash"));
        // Only the first signature counts; the second one, { 9 }, must not change the hash.
        byte[] certificate = { 48, 1, 2, 3 };
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new Signature[] { new Signature(certificate), new Signature(new byte[] { 9 }) };
        String sha1 = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(certificate));
        // The expected hash is the Base64 of the first certificate's SHA-1 followed by a newline.
        assertEquals(sha1 + "\n", call(session, "getKeyHash"));
    }
}
