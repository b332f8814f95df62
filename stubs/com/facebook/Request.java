/*
 * Stand-in for the Facebook SDK's Request and for the Graph server behind it: an in-memory graph of
 * the signed-in users and what is posted to them. A POST to "<id>/<edge>" stores a new object made
 * of its parameters (a byte array as its length) under a new id; a GET of an id answers its object,
 * a GET of "<id>/<edge>" the list posted there; a DELETE of an id removes it. "me" is the user of the
 * access token. Each answer reaches its callback on the UI thread.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphObjectList;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request
{
    public interface Callback
    {
        void onCompleted(Response response);
    }

    // The stored objects by id, and the "<id>/<edge>" each was posted to.
    private static final Map<String, JSONObject> objects = new LinkedHashMap<String, JSONObject>();
    private static final Map<String, String> edges = new HashMap<String, String>();
    private static int lastId;

    private final Session session;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod method;
    private final Callback callback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod method, Callback callback)
    {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.method = method;
        this.callback = callback;
    }

    /**
     * Runs each request on its own, in order, each in its own task on the main thread, and returns
     * nothing; the real method returns a RequestAsyncTask and sends the whole batch as one HTTP
     * call off the main thread.
     */
    public static void executeBatchAsync(Request... requests)
    {
        Handler handler = new Handler(Looper.getMainLooper());
        for (final Request request : requests)
        {
            if (Settings.isLoggingBehaviorEnabled(LoggingBehavior.REQUESTS))
            {
                Log.d("Request", request.method + " " + request.graphPath);
            }
            handler.post(() ->
            {
                Response response = request.execute();
                if (request.callback != null)
                {
                    request.callback.onCompleted(response);
                }
            });
        }
    }

    private Response execute()
    {
        String token = parameters.containsKey("access_token") ? parameters.getString("access_token")
                : session != null && session.isOpened() ? session.getAccessToken() : null;
        String user = Session.tokens.get(token);
        if (user == null)
        {
            return error(401, FacebookRequestError.Category.AUTHENTICATION, 190, token == null ? "An access token is required" : "The access token is not valid");
        }
        // A query string stays part of the path, so "me?fields=id" is read as an unknown id and
        // answers 404, where the real server would read the fields.
        String[] parts = (graphPath.startsWith("/") ? graphPath.substring(1) : graphPath).split("/");
        String id = parts[0].equals("me") ? user : parts[0];
        boolean known = id.equals(user) || objects.containsKey(id);
        try
        {
            if (known && method == HttpMethod.POST && parts.length == 2)
            {
                JSONObject object = new JSONObject();
                for (String key : parameters.keySet())
                {
                    Object value = parameters.get(key);
                    if (!key.equals("access_token"))
                    {
                        object.put(key, value instanceof byte[] ? ((byte[]) value).length : value);
                    }
                }
                String newId = id + "_" + ++lastId;
                objects.put(newId, object.put("id", newId));
                edges.put(newId, id + "/" + parts[1]);
                return new Response(new GraphObject(new JSONObject().put("id", newId)), null, null);
            }
            else if (known && method == HttpMethod.GET && parts.length == 2)
            {
                JSONArray list = new JSONArray();
                for (Map.Entry<String, JSONObject> entry : objects.entrySet())
                {
                    if (edges.get(entry.getKey()).equals(id + "/" + parts[1]))
                    {
                        list.put(entry.getValue());
                    }
                }
                return new Response(null, new GraphObjectList<GraphObject>(list), null);
            }
            else if (known && method == HttpMethod.GET && parts.length == 1)
            {
                return new Response(new GraphObject(id.equals(user) ? new JSONObject().put("id", user) : objects.get(id)), null, null);
            }
            else if (method == HttpMethod.DELETE && parts.length == 1 && objects.remove(id) != null)
            {
                edges.remove(id);
                return new Response(new GraphObject(new JSONObject().put("success", true)), null, null);
            }
        }
        catch (JSONException e)
        {
            return error(400, FacebookRequestError.Category.BAD_REQUEST, 100, e.getMessage());
        }
        return error(404, FacebookRequestError.Category.NOT_FOUND, 803, "Nothing to " + method + " at " + graphPath);
    }

    private static Response error(int statusCode, FacebookRequestError.Category category, int code, String message)
    {
        return new Response(null, null, new FacebookRequestError(statusCode, category, code, message));
    }
}
