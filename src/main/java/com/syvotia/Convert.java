package com.syvotia;

import com.facebook.react.bridge.ReadableMap;

import org.json.JSONObject;

class Convert {

    /**
     * The JS map as JSON text.
     */
    static String convertMapToJson(ReadableMap readableMap) {
        return new JSONObject(JsonConvert.reactToMap(readableMap)).toString();
    }
}
