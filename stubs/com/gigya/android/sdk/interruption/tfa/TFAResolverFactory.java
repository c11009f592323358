/*
 * Stand-in for the Gigya Android SDK and its sign-in service, which the registry does not serve.
 */
package com.gigya.android.sdk.interruption.tfa;

public class TFAResolverFactory {
}
