/*
 * Stand-in for the Facebook SDK's Session: the sign-in of the app's user. The login screen is played
 * by a plain step on the UI thread that accepts: it signs in the device's user (an id made from the
 * app's package name) with the permissions asked for, and makes an access token for that sign-in.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Session
{
    public interface StatusCallback
    {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class Builder
    {
        private final Context context;

        public Builder(Context context)
        {
            this.context = context;
        }

        public Session build()
        {
            return new Session(context);
        }
    }

    public static class OpenRequest
    {
        final Activity activity;
        StatusCallback callback;
        List<String> permissions;
        SessionDefaultAudience defaultAudience;
        SessionLoginBehavior loginBehavior;

        public OpenRequest(Activity activity)
        {
            this.activity = activity;
        }

        public OpenRequest setCallback(StatusCallback callback)
        {
            this.callback = callback;
            return this;
        }

        public OpenRequest setPermissions(List<String> permissions)
        {
            this.permissions = permissions;
            return this;
        }

        public OpenRequest setDefaultAudience(SessionDefaultAudience defaultAudience)
        {
            this.defaultAudience = defaultAudience;
            return this;
        }

        public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior)
        {
            this.loginBehavior = loginBehavior;
            return this;
        }
    }

    public static class NewPermissionsRequest
    {
        final Activity activity;
        final List<String> permissions;
        SessionDefaultAudience defaultAudience;
        SessionLoginBehavior loginBehavior;

        public NewPermissionsRequest(Activity activity, List<String> permissions)
        {
            this.activity = activity;
            this.permissions = permissions;
        }

        public NewPermissionsRequest setDefaultAudience(SessionDefaultAudience defaultAudience)
        {
            this.defaultAudience = defaultAudience;
            return this;
        }

        public NewPermissionsRequest setLoginBehavior(SessionLoginBehavior loginBehavior)
        {
            this.loginBehavior = loginBehavior;
            return this;
        }
    }

    // The tokens issued and not cleared, each with its user: the only ones the Graph stand-in takes.
    static final Map<String, String> tokens = new HashMap<String, String>();
    private static Session activeSession;
    private static int signIns;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private final List<String> permissions = new ArrayList<String>();
    private final String userId;
    private SessionState state = SessionState.CREATED;
    private String accessToken;
    private Date expirationDate = new Date(0);

    private Session(Context context)
    {
        userId = String.valueOf(context.getPackageName().hashCode() & Integer.MAX_VALUE);
    }

    public static Session getActiveSession()
    {
        return activeSession;
    }

    public static void setActiveSession(Session session)
    {
        activeSession = session;
    }

    public void addCallback(StatusCallback callback)
    {
        if (!callbacks.contains(callback))
        {
            callbacks.add(callback);
        }
    }

    public void openForRead(final OpenRequest request)
    {
        if (state != SessionState.CREATED)
        {
            throw new UnsupportedOperationException("Cannot open a session that is " + state);
        }
        if (request.callback != null)
        {
            addCallback(request.callback);
        }
        setState(SessionState.OPENING);
        // The user is signed in at once with every permission asked for; the SDK shows a login
        // screen, where the user can refuse or cancel.
        handler.post(() -> signIn(request.permissions, SessionState.OPENED));
    }

    public void requestNewReadPermissions(NewPermissionsRequest request)
    {
        // Read and publish requests take the same path here, and the kind of each permission is
        // not checked; the SDK rejects a publish permission in a read request.
        requestNewPermissions(request);
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request)
    {
        requestNewPermissions(request);
    }

    private void requestNewPermissions(final NewPermissionsRequest request)
    {
        if (!isOpened())
        {
            throw new UnsupportedOperationException("New permissions need an open session, this one is " + state);
        }
        handler.post(() -> signIn(request.permissions, SessionState.OPENED_TOKEN_UPDATED));
    }

    // The login screen's answer: the user accepts, and gets a new token for all the permissions.
    private void signIn(List<String> granted, SessionState newState)
    {
        if (state == SessionState.CLOSED)
        {
            return;
        }
        for (String permission : granted != null ? granted : new ArrayList<String>())
        {
            if (!permissions.contains(permission))
            {
                permissions.add(permission);
            }
        }
        tokens.remove(accessToken);
        accessToken = UUID.nameUUIDFromBytes((userId + " " + permissions + " " + ++signIns + " " + System.nanoTime()).getBytes()).toString();
        tokens.put(accessToken, userId);
        expirationDate = new Date(System.currentTimeMillis() + 60L * 24 * 60 * 60 * 1000);
        setState(newState);
    }

    // The login screen never starts an activity here, so no result is pending.
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        return false;
    }

    public void close()
    {
        setState(SessionState.CLOSED);
    }

    public void closeAndClearTokenInformation()
    {
        tokens.remove(accessToken);
        accessToken = null;
        expirationDate = new Date(0);
        permissions.clear();
        close();
    }

    private void setState(SessionState newState)
    {
        state = newState;
        for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks))
        {
            callback.call(this, newState, null);
        }
    }

    public boolean isOpened()
    {
        return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
    }

    public SessionState getState()
    {
        return state;
    }

    public String getAccessToken()
    {
        return accessToken;
    }

    public Date getExpirationDate()
    {
        return expirationDate;
    }

    public List<String> getPermissions()
    {
        return new ArrayList<String>(permissions);
    }
}
