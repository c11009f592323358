/*
 * Stand-in for the Gigya Android SDK and its sign-in service, which the registry does not serve.
 */
package com.gigya.android.sdk.network;

import com.gigya.android.sdk.api.GigyaApiResponse;

/**
 * A failed answer: its non-zero errorCode, its message and its JSON text.
 */
public class GigyaError {

    private final GigyaApiResponse response;

    public GigyaError(GigyaApiResponse response) {
        this.response = response;
    }

    public int getErrorCode() {
        return response.getErrorCode();
    }

    public String getLocalizedMessage() {
        return response.getField("errorMessage", String.class);
    }

    public String getData() {
        return response.asJson();
    }

    @Override
    public String toString() {
        return "GigyaError{errorCode=" + getErrorCode() + ", localizedMessage=" + getLocalizedMessage() + "}";
    }
}
