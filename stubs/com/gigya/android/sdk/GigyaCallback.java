/*
 * Stand-in for the Gigya Android SDK and its sign-in service, which the registry does not serve.
 */
package com.gigya.android.sdk;

import com.gigya.android.sdk.network.GigyaError;

public abstract class GigyaCallback<T> {

    public abstract void onSuccess(T obj);

    public abstract void onError(GigyaError error);
}
