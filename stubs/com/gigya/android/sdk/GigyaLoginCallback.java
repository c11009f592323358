/*
 * Stand-in for the Gigya Android SDK and its sign-in service, which the registry does not serve.
 */
package com.gigya.android.sdk;

import com.gigya.android.sdk.api.GigyaApiResponse;
import com.gigya.android.sdk.interruption.IPendingRegistrationResolver;
import com.gigya.android.sdk.interruption.tfa.TFAResolverFactory;
import com.gigya.android.sdk.interruption.tfa.models.TFAProviderModel;

import java.util.List;

/**
 * The interruptions of a sign-in; a callback that doesn't override one ignores it.
 */
public abstract class GigyaLoginCallback<T> extends GigyaCallback<T> {

    public void onOperationCanceled() {
    }

    public void onPendingRegistration(GigyaApiResponse response, IPendingRegistrationResolver resolver) {
    }

    public void onPendingTwoFactorRegistration(GigyaApiResponse response, List<TFAProviderModel> providers, TFAResolverFactory resolverFactory) {
    }

    public void onPendingTwoFactorVerification(GigyaApiResponse response, List<TFAProviderModel> providers, TFAResolverFactory resolverFactory) {
    }
}
