/*
 * Checks the conversions between JSON and Android bundles. toBundle accepts only string values and
 * throws JSONException for anything else; toJSONObject turns a map into JSON, converting nested
 * bundles, collections and primitive arrays, and returns null for input that is not a map.
 */
package com.draderel.unityutilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JSONUtilsTest extends UnityTest
{
    @Test
    public void toBundleTakesOnlyStrings() throws JSONException
    {
        Bundle bundle = JSONUtils.toBundle(new JSONObject("{\"a\":\"1\",\"b\":\"x\"}"));
        assertEquals("1", bundle.getString("a"));
        assertEquals("x", bundle.getString("b"));
        // A number, a JSON null, an object and an array are each rejected; a value is not turned
        // into text.
        for (String json : new String[] { "{\"a\":1}", "{\"a\":null}", "{\"a\":{}}", "{\"a\":[\"x\"]}" })
        {
            try
            {
                JSONUtils.toBundle(new JSONObject(json));
                fail(json);
            }
            catch (JSONException expected)
            {
            }
        }
    }

    @Test
    public void toJSONConvertsBundlesMapsCollectionsArraysAndNull() throws JSONException
    {
        Bundle bundle = new Bundle();
        bundle.putString("s", "v");
        bundle.putInt("i", 2);
        bundle.putStringArray("arr", new String[] { "p", "q" });
        Map<Object, Object> map = new LinkedHashMap<Object, Object>();
        map.put("bundle", bundle);
        // A key that is not a string is dropped from the result.
        map.put(1, "dropped");
        map.put("list", List.of(true, 1.5));
        map.put("ints", new int[] { 1, 2 });
        map.put("longs", new long[] { 3L });
        map.put("doubles", new double[] { 0.5 });
        map.put("bools", new boolean[] { false });
        map.put("none", null);
        JSONObject json = JSONUtils.toJSONObject(map);
        // The nested bundle is taken out and checked key by key rather than as text, so the
        // remaining map can be compared as one string.
        JSONObject fromBundle = (JSONObject) json.remove("bundle");
        // Insertion order of the LinkedHashMap is kept, and a null value becomes JSON null.
        assertEquals("{\"list\":[true,1.5],\"ints\":[1,2],\"longs\":[3],\"doubles\":[0.5],\"bools\":[false],\"none\":null}", json.toString());
        assertEquals("v", fromBundle.getString("s"));
        assertEquals(2, fromBundle.getInt("i"));
        assertEquals("[\"p\",\"q\"]", fromBundle.getJSONArray("arr").toString());
        assertSame(JSONObject.NULL, JSONUtils.toJSON(null));
        // A list is not a map, so there is no object to return.
        assertNull(JSONUtils.toJSONObject(List.of()));
    }
}
