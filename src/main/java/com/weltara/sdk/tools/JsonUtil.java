/*
 * Converts org.json trees into plain Java collections, and a flat string map into a JSON string.
 * jsonToHashMap and jsonToList call each other to turn nested objects into HashMaps and nested
 * arrays into Lists, dropping any entry whose read fails. MapToJson URL-encodes every value before
 * writing it.
 */
package com.weltara.sdk.tools;

import android.util.Log;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtil
{
    /**
     * Will convert JSONObject to HashMap using recursive calls.
     */

    public static HashMap<String, Object> jsonToHashMap(JSONObject jsonObject)
    {
        HashMap<String, Object> hashMap = null;

        if(jsonObject != JSONObject.NULL)
        {
            hashMap = new HashMap<String, Object>();

            Iterator<String> keys = jsonObject.keys();

            while(keys.hasNext())
            {

                String key = keys.next();

                // A failing key is logged and skipped; the remaining keys are still converted.
                try
                {
                    Object value = jsonObject.get(key);

                    if (value instanceof JSONArray)
                    {
                        value = jsonToList((JSONArray) value);
                    }
                    else if (value instanceof JSONObject)
                    {
                        value = jsonToHashMap((JSONObject) value);
                    }

                    // A JSON null member arrives as the JSONObject.NULL sentinel, which is neither
                    // a JSONObject nor Java null, so it is stored as that sentinel rather than
                    // dropped.
                    if (value != null)
                    {
                        hashMap.put(key, value);
                    }
                }
                catch (Throwable e)
                {
                    Log.e("JsonUtil", "jsonToHashMap, Throwable: " + e.toString());
                }
            }
        }

        return hashMap;
    }

    /**
     * Will convert JSONArray to list using recursive calls.
     */
    public static List<Object> jsonToList(JSONArray array)
    {
        List<Object> lst = null;

        if(array != JSONObject.NULL)
        {
            lst = new ArrayList<Object>();

            // Elements keep their order, but a skipped element shifts later ones down, so list
            // indexes may not match the source array.
            for (int i = 0; i < array.length(); i++)
            {
                try
                {
                    Object value = array.get(i);

                    if (value instanceof JSONArray)
                    {
                        value = jsonToList((JSONArray)value);
                    }
                    else if (value instanceof JSONObject)
                    {
                        value = jsonToHashMap((JSONObject) value);
                    }

                    if (value != null)
                    {
                        lst.add(value);
                    }
                }
                catch (Throwable e)
                {
                    Log.e("JsonUtil", "jsonToList, Throwable: " + e.toString());
                }
            }
        }

        return lst;
    }

    /**
     * Returns "" for a null or empty map or if building fails; keys appear in HashMap iteration
     * order, and a null value becomes the text "null" through String.valueOf.
     */
    public static String MapToJson(HashMap<String, String> map)
    {
        String JsonString = "";

        try
        {
            if (map != null && !map.isEmpty())
            {
                JSONObject jsonObject = new JSONObject();

                Iterator<String> iter = map.keySet().iterator();

                while (iter.hasNext())
                {
                    try
                    {
                        String key = String.valueOf(iter.next());
                        String value = String.valueOf(map.get(key));
                        // The one-argument encode uses the platform default charset and form
                        // encoding, so "a b&c" becomes "a+b%26c".
                        String encodeValue = URLEncoder.encode(value);

                        if(encodeValue != null)
                        {
                            value = encodeValue;
                        }

                        jsonObject.put(key, value);
                    }
                    catch (Throwable e)
                    {
                        // A failing pair is logged and left out; the other pairs are still
                        // written.
                        Log.e("JsonUtil", "MapToJson, JSONString " + " Throwable: " + e.toString());
                    }

                }

                JsonString = jsonObject.toString();
            }
        }
        catch (Throwable e)
        {
            Log.e("JsonUtil", "MapToJson, Throwable: " + e.toString());
        }

        return JsonString;
    }
}
