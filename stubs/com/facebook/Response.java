/*
 * Stand-in for the Facebook SDK's Response: what the Graph stand-in (see Request) answers to one
 * request, an object, a list or an error.
 */
package com.facebook;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphObjectList;

public class Response
{
    private final GraphObject graphObject;
    private final GraphObjectList<GraphObject> graphObjectList;
    private final FacebookRequestError error;

    Response(GraphObject graphObject, GraphObjectList<GraphObject> graphObjectList, FacebookRequestError error)
    {
        this.graphObject = graphObject;
        this.graphObjectList = graphObjectList;
        this.error = error;
    }

    public GraphObject getGraphObject()
    {
        return graphObject;
    }

    public GraphObjectList<GraphObject> getGraphObjectList()
    {
        return graphObjectList;
    }

    public FacebookRequestError getError()
    {
        return error;
    }

    // Every answer comes from the in-memory graph, none from a cache.
    public boolean getIsFromCache()
    {
        return false;
    }
}
