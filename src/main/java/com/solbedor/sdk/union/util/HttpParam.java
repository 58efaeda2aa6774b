/*
 * Writes key-value data as JSON text with sorted keys and every value as a quoted string, and
 * converts a JSONObject into a HashMap. The three writers share one pattern: sort the keys, append
 * each "key":"value", pair followed by a comma, then replace the last comma with a closing brace.
 * They differ in key order and in whether values are URL-encoded.
 */
package com.solbedor.sdk.union.util;

import com.solbedor.sdk.union.common.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.json.JSONObject;

public class HttpParam {

    /**
     * Keys follow TreeSet's case-sensitive order and String.valueOf turns every value into text.
     * For example, {b=2, a=true} gives {"a":"true","b":"2"}, and a null value becomes "null".
     */
    public static String map2JsonString(HashMap<String,Object> map) {
        SortedSet<String> keys = new TreeSet<String>(map.keySet());
        String jsonString = "{";
        for (String key : keys) {
            String value = String.valueOf(map.get(key));
            jsonString += JSONObject.quote(key) + ":" + JSONObject.quote(value) + ",";
        }
        jsonString = jsonString.substring(0, jsonString.length()-1) + "}";
        return jsonString;
    }

    public  static  String map2JsonURLEncodeString(HashMap<String,Object> map) {
        SortedSet<String> keys = new TreeSet<String>(map.keySet());
        String jsonString = "{";
        for (String key : keys) {
            String value = String.valueOf(map.get(key));
            try {
                // Values are URL-encoded in UTF-8 before quoting, so "a b&c" is written as
                // "a+b%26c". Keys are left as they are.
                jsonString += JSONObject.quote(key) + ":" + JSONObject.quote(URLEncoder.encode(value,"UTF-8"))
                        + ",";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        jsonString = jsonString.substring(0, jsonString.length()-1) + "}";
        Log.d("XSCPS>>ip地址获取异常 ：", "HttpParam json result: "+jsonString);
        return jsonString;
    }

    public static String ksort(JSONObject data) {
        String[] strarray = new String[data.length()];
        int i = 0;
        for (Iterator<String> it = data.keys(); it.hasNext();){
            strarray[i] = it.next();
            i++;
        }
        // This uses case-insensitive order, unlike the TreeSet above: keys "B" and "a" come out as
        // a, B here but as B, a in map2JsonString.
        Arrays.sort(strarray, String.CASE_INSENSITIVE_ORDER);
        String jsonString = "{";
        for (String key : strarray) {
            // Nested objects and arrays are flattened to their JSON text inside a quoted string.
            String value = String.valueOf(data.opt(key));
            jsonString += JSONObject.quote(key) + ":" + JSONObject.quote(value) + ",";
        }
        jsonString = jsonString.substring(0, jsonString.length()-1) + "}";
        return jsonString;
    }

    /**
     * Copies only the top level. Nested JSONObject and JSONArray values go into the map unchanged,
     * and JSONObject.NULL stays as that object.
     */
    public static HashMap<String, Object> jsonToMap(JSONObject data) {
        HashMap<String,Object> map = new HashMap<String,Object>();
        for (Iterator<?> it = data.keys(); it.hasNext();){
            String key = (String)it.next();
            Object value = data.opt(key);
            map.put(key, value);
        }
        Log.i("HttpParam json : "+data);
        Log.i("HttpParam map : "+map);
        return map;
    }
}
