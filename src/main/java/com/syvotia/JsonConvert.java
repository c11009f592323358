/*
 * Walks a React Native ReadableMap key by key, and an array index by index, recursing into nested
 * maps and arrays. reactToMap gives a plain HashMap whose nested values are already JSONObject or
 * JSONArray, so a caller can wrap it in a JSONObject or pass it as request parameters without a
 * second pass.
 */
package com.syvotia;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns JS maps into SDK request parameters. Nested maps and arrays become JSONObject and
 * JSONArray, so that they reach the service as JSON.
 */
class JsonConvert {

    static Map<String, Object> reactToMap(ReadableMap readableMap) {

        Map<String, Object> map = new HashMap<>();
        ReadableMapKeySetIterator iterator = readableMap.keySetIterator();

        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();

            switch (readableMap.getType(key)) {
                case Boolean:
                    map.put(key, readableMap.getBoolean(key));
                    break;
                case Number:
                    // Every JS number arrives as a Double, so 1 goes in as 1.0, though the JSON
                    // text still prints it as 1.
                    map.put(key, readableMap.getDouble(key));
                    break;
                case String:
                    map.put(key, readableMap.getString(key));
                    break;
                case Map:
                    map.put(key, new JSONObject(reactToMap(readableMap.getMap(key))));
                    break;
                case Array:
                    map.put(key, reactToArray(readableMap.getArray(key)));
                    break;
                default:
                    // A JS null keeps its key with a Java null value, so containsKey still reports
                    // it.
                    map.put(key, null);
            }
        }

        return map;
    }

    static JSONArray reactToArray(ReadableArray readableArray) {

        JSONArray array = new JSONArray();

        for (int i = 0; i < readableArray.size(); i++) {

            switch (readableArray.getType(i)) {
                case Boolean:
                    array.put(readableArray.getBoolean(i));
                    break;
                case Number:
                    // The cast picks put(Object), so the boxed Double is appended as it is rather
                    // than through put(double).
                    array.put((Object) readableArray.getDouble(i));
                    break;
                case String:
                    array.put(readableArray.getString(i));
                    break;
                case Map:
                    array.put(new JSONObject(reactToMap(readableArray.getMap(i))));
                    break;
                case Array:
                    array.put(reactToArray(readableArray.getArray(i)));
                    break;
                default:
                    // Arrays get JSONObject.NULL instead, which keeps the slot, so later elements
                    // stay at their index and the JSON text shows null.
                    array.put(JSONObject.NULL);
            }
        }

        return array;
    }
}
