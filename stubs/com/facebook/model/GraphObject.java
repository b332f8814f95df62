/*
 * Stand-in for the Facebook SDK's GraphObject: one object of a Graph answer, wrapping its JSON.
 */
package com.facebook.model;

import org.json.JSONObject;

public class GraphObject
{
    private final JSONObject json;

    /**
     * A class here; the SDK's GraphObject is an interface.
     */
    public GraphObject(JSONObject json)
    {
        this.json = json;
    }

    public JSONObject getInnerJSONObject()
    {
        return json;
    }
}
