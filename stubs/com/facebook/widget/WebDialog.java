/*
 * Stand-in for the Facebook SDK's WebDialog: the dialog in which the user confirms an action such as
 * "feed". Shown, the user confirms next: the action's parameters are posted to "me/<action>" of
 * the Graph stand-in as the session's user, and the dialog completes with those parameters plus the
 * id of what it made. Without an open session it completes with an error; cancelled, with a cancel.
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;

public class WebDialog extends Dialog
{
    public interface OnCompleteListener
    {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class Builder
    {
        private final Context context;
        private final Session session;
        private final String action;
        private final Bundle parameters;
        private OnCompleteListener listener;

        public Builder(Context context, Session session, String action, Bundle parameters)
        {
            this.context = context;
            this.session = session;
            this.action = action;
            this.parameters = parameters != null ? parameters : new Bundle();
        }

        public Builder setOnCompleteListener(OnCompleteListener listener)
        {
            this.listener = listener;
            return this;
        }

        public WebDialog build()
        {
            return new WebDialog(this);
        }
    }

    private final Builder builder;
    private boolean completed;

    private WebDialog(Builder builder)
    {
        super(builder.context);
        this.builder = builder;
        setOnCancelListener(dialog -> complete(null, new FacebookOperationCanceledException("The user cancelled the dialog")));
    }

    @Override
    public void show()
    {
        super.show();
        // This post plays the user's confirmation, with no page loaded; the SDK shows a web page
        // and waits for the user.
        new Handler(Looper.getMainLooper()).post(this::confirm);
    }

    // The user's answer: none if the dialog was closed first (its cancel listener reports that).
    private void confirm()
    {
        if (!isShowing())
        {
            return;
        }
        if (builder.session == null || !builder.session.isOpened())
        {
            complete(null, new FacebookException("The dialog needs an open session"));
            return;
        }
        Request.executeBatchAsync(new Request(builder.session, "me/" + builder.action, builder.parameters, HttpMethod.POST, response ->
        {
            if (response.getError() != null)
            {
                complete(null, response.getError().getException());
                return;
            }
            Bundle values = new Bundle(builder.parameters);
            // The SDK's values come from the dialog's redirect, such as post_id for feed; here
            // they are the parameters plus id.
            values.putString("id", response.getGraphObject().getInnerJSONObject().optString("id"));
            complete(values, null);
        }));
    }

    private void complete(Bundle values, FacebookException error)
    {
        if (!completed)
        {
            completed = true;
            dismiss();
            if (builder.listener != null)
            {
                builder.listener.onComplete(values, error);
            }
        }
    }
}
