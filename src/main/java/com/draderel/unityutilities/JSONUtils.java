/*
 * Converts Android Bundles, maps, collections, arrays and boxed primitives into org.json trees,
 * and turns a flat JSONObject of strings back into a Bundle. toJSON recurses through containers,
 * maps null to JSONObject.NULL and anything it does not recognize to its toString() text.
 * toJSONObject keeps only results that are objects.
 */
package com.draderel.unityutilities;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {
	public static JSONObject toJSONObject(Object obj) {
		Object result = toJSON(obj);
		// Returns null when the input converts to anything other than an object, such as a list, a
		// plain string or null.
		return result instanceof JSONObject ? (JSONObject)result : null;
	}

	/**
	 * Only string values are accepted: {"a":"x","b":1} throws as soon as key "b" is reached, and
	 * no partial Bundle is returned.
	 */
	public static Bundle toBundle(JSONObject obj) throws JSONException {
		Bundle bundle = new Bundle();
		Iterator<?> keys = obj.keys();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			Object value = obj.get(key);
			if (value instanceof String) {
				bundle.putString(key, (String) value);
			}
			else {
				throw new JSONException("JSONUtils.toBundle only supports String values");
			}
		}

		return bundle;
	}

	public static Object toJSON(Object obj) {
		Object result = null;

		// Float, Short, Byte and Character are not listed, so they fall through to toString(); a
		// Float 1.5f becomes the string "1.5".
		if (obj instanceof String || obj instanceof Double || obj instanceof Boolean ||
				obj instanceof Integer || obj instanceof Long ||
				obj instanceof JSONArray || obj instanceof JSONObject) {
			result = obj;
		}
		else if (obj instanceof Bundle) {
			Bundle bundle = (Bundle)obj;
			JSONObject jsonObj = new JSONObject();
			result = jsonObj;
			Set<String> keys = bundle.keySet();
			for (String key : keys) {
				Object value = bundle.get(key);
				try {
					// JSONObject.put rejects NaN and infinite doubles; such a key is logged via
					// printStackTrace and left out rather than failing the whole conversion.
					jsonObj.put(key, toJSON(value));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		else if (obj instanceof Map) {
			JSONObject jsonObj = new JSONObject();
			result = jsonObj;
			Map<?,?> mapObj = (Map<?,?>)obj;
			Set<?> keys = mapObj.keySet();
			for (Object key : keys) {
				// Entries with non-string keys are dropped without any message.
				if (key instanceof String) {
					Object value = mapObj.get(key);
					try {
						jsonObj.put((String) key, toJSON(value));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		else if (obj instanceof Collection) {
			Collection<?> collection = (Collection<?>) obj;
			JSONArray array = new JSONArray();
			for (Object o : collection) {
				array.put(toJSON(o));
			}
			result = array;
		}
		else if (obj == null || obj.equals(JSONObject.NULL)) {
			result = JSONObject.NULL;
		}
		else {
			// Object arrays, including String[], become JSON arrays through a List view; an int[]
			// {1,2,3} becomes [1,2,3] after boxing. float[], short[], char[] and byte[] are not
			// handled here and become their default toString text instead of their elements.
			if (obj instanceof Object[]) {
				result = toJSON(Arrays.asList((Object[]) obj));
			}
			else if (obj instanceof double[]) {
				double[] array = (double[]) obj;
				ArrayList<Double> doubleList = new ArrayList<Double>(array.length);
				for (int i = 0; i < array.length; i++) {
					doubleList.add(array[i]);
				}
				result = toJSON(doubleList);
			}
			else if (obj instanceof boolean[]) {
				boolean[] array = (boolean[]) obj;
				ArrayList<Boolean> boolList = new ArrayList<Boolean>(array.length);
				for (int i = 0; i < array.length; i++) {
					boolList.add(array[i]);
				}
				result = toJSON(boolList);
			}
			else if (obj instanceof int[]) {
				int[] array = (int[]) obj;
				ArrayList<Integer> intList = new ArrayList<Integer>(array.length);
				for (int i = 0; i < array.length; i++) {
					intList.add(array[i]);
				}
				result = toJSON(intList);
			}
			else if (obj instanceof long[]) {
				long[] array = (long[]) obj;
				ArrayList<Long> longList = new ArrayList<Long>(array.length);
				for (int i = 0; i < array.length; i++) {
					longList.add(array[i]);
				}
				result = toJSON(longList);
			}
			else {
				result = obj.toString();
			}
		}
		return result;
	}

	/**
	 * Builds a sample map with a nested map, primitive and string arrays, an empty list and a null
	 * value, then logs it indented by four spaces. For example, "valuearray" becomes [1,2,3,4,5],
	 * "emptylist" becomes [], and "nullvalue" becomes null.
	 */
	public static void jsonTest()
	{
		HashMap<String,Object> map = new HashMap<String,Object>();
		HashMap<String,Object> othermap = new HashMap<String,Object>();
		othermap.put("mynumber",567);
		othermap.put("mystring","this is a string");
		map.put("valuemap", othermap);
		map.put("valuearray", new int[]{1,2,3,4,5});
		map.put("stringarray", new String[]{"hej","med","dig"});
		map.put("emptylist",new ArrayList<String>());
		map.put("nullvalue",null);
		map.put("name", "Alex Sample");

		JSONObject jsonobject = null;
		String string = null;
		try {
			jsonobject = JSONUtils.toJSONObject(map);
			string = jsonobject.toString(4);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i("JSONTest", string);


	}
}
