/*
 * Stand-in for the Gigya Android SDK and its sign-in service, which the registry does not serve.
 */
package com.gigya.android.sdk.api;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * One JSON answer of the service.
 */
public class GigyaApiResponse {

    private final JsonObject json;

    public GigyaApiResponse(JsonObject json) {
        this.json = json;
    }

    public String asJson() {
        return json.toString();
    }

    public int getErrorCode() {
        return json.get("errorCode").getAsInt();
    }

    public <V> V getField(String field, Class<V> clazz) {
        return new Gson().fromJson(json.get(field), clazz);
    }
}
