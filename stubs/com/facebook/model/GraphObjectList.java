/*
 * Stand-in for the Facebook SDK's GraphObjectList: a list answer of the Graph, wrapping its JSON array.
 */
package com.facebook.model;

import org.json.JSONArray;

public class GraphObjectList<T>
{
    private final JSONArray json;

    /**
     * A class here; the SDK's GraphObjectList is an interface extending List.
     */
    public GraphObjectList(JSONArray json)
    {
        this.json = json;
    }

    public JSONArray getInnerJSONArray()
    {
        return json;
    }
}
