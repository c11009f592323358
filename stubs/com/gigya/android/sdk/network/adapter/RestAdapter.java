/*
 * Stand-in for the Gigya Android SDK and its sign-in service, which the registry does not serve.
 */
package com.gigya.android.sdk.network.adapter;

public class RestAdapter {

    public enum HttpMethod {
        GET, POST;

        public int intValue() {
            return ordinal();
        }
    }
}
