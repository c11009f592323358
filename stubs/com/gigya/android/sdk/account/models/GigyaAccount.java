/*
 * Stand-in for the Gigya Android SDK and its sign-in service, which the registry does not serve.
 */
package com.gigya.android.sdk.account.models;

/**
 * An account answer, filled from its JSON by field name.
 */
public class GigyaAccount {

    private String UID;
    private boolean isActive;
    private String loginProvider;
    private String socialProviders;
    private String verified;
    private String lastLogin;
    private Profile profile;

    public String getUID() {
        return UID;
    }

    public boolean isActive() {
        return isActive;
    }

    public String getLoginProvider() {
        return loginProvider;
    }

    public String getSocialProviders() {
        return socialProviders;
    }

    public String getVerified() {
        return verified;
    }

    public String getLastLogin() {
        return lastLogin;
    }

    public Profile getProfile() {
        return profile;
    }
}
