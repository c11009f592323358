/*
 * Stand-in for the Gigya Android SDK and its sign-in service, which the registry does not serve.
 */
package com.gigya.android.sdk.session;

public class SessionInfo {

    private final String sessionSecret;
    private final String sessionToken;

    public SessionInfo(String sessionSecret, String sessionToken) {
        this.sessionSecret = sessionSecret;
        this.sessionToken = sessionToken;
    }
}
