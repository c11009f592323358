/*
 * Exposes Gigya account operations to JavaScript as the React Native module "GigyaWrapper", using
 * one Gigya SDK instance typed with CustomAccount. Each @ReactMethod builds a parameter map,
 * starts an asynchronous SDK call, and settles the JavaScript Promise from the SDK callback. Many
 * methods also emit device events through sendEvent, so JS listeners can follow start and finish
 * states apart from the promise. Login, social login and signup share getGigyaLoginHandler, which
 * resolves with the account map from toParams. The static SDK handle and context are only assigned
 * in the constructor, so the module must be constructed before any method runs.
 */
package com.syvotia;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.gigya.android.sdk.Gigya;
import com.gigya.android.sdk.GigyaCallback;
import com.gigya.android.sdk.GigyaLoginCallback;
import com.gigya.android.sdk.api.GigyaApiResponse;
import com.gigya.android.sdk.interruption.IPendingRegistrationResolver;
import com.gigya.android.sdk.interruption.tfa.TFAResolverFactory;
import com.gigya.android.sdk.interruption.tfa.models.TFAProviderModel;
import com.gigya.android.sdk.network.GigyaError;
import com.gigya.android.sdk.network.adapter.RestAdapter;
import com.gigya.android.sdk.session.SessionInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RCTGigyaManagerBridge extends ReactContextBaseJavaModule {

    /**
     * Static, so every instance of this module shares one SDK handle; each construction replaces
     * it with the value from Gigya.getInstance.
     */
    private static Gigya<CustomAccount> mGigya;
    /**
     * Static context used by sendEvent and sendEventString; it holds whichever context the most
     * recently constructed module received.
     */
    private static ReactApplicationContext reactContext;
    private static String[] events = {"onAccountChange", "loginFail", "onLoginStart", "onLoginFinished","onSignupStart","onSignupFinished","onSignupFail", "onUpdateFail"};

    public RCTGigyaManagerBridge(ReactApplicationContext context) {
        super(context);
        reactContext = context;
        // Typing the instance with CustomAccount.class makes the account callbacks below receive
        // CustomAccount objects, whose toParams() gives the map returned to JS.
        mGigya = Gigya.getInstance(CustomAccount.class);
    }


    /**
     * Builds the callback shared by login, loginWith and signup. Each of its paths settles the
     * promise once and then emits onLoginFinished, pairing the onLoginStart sent by the login
     * methods. Every failure path except pending registration also emits loginFail.
     */
    private GigyaLoginCallback<CustomAccount> getGigyaLoginHandler (final Promise promise) {

        return new GigyaLoginCallback<CustomAccount>() {

            @Override
            public void onSuccess(final CustomAccount accountObj) {

                //Gigya process completed with success - retrieve account info
                promise.resolve(accountObj.toParams());
                // A second toParams() call gives the event its own map instead of reusing the one
                // handed to the promise.
                sendEvent("onAccountChange", accountObj.toParams());
                sendEvent("onLoginFinished", null);
            }

            @Override
            public void onError(GigyaError error) {
                // custom react bridge error

                final WritableMap errorResponse = Arguments.createMap();
                errorResponse.putString("message", error.getLocalizedMessage());
                errorResponse.putInt("code", error.getErrorCode());

                // fallback error response
                try {
                    // error.getData() is parsed and re-serialised as JSON. If it parses, the
                    // rejection code is "gigya_" plus the error code, so code 123 gives
                    // "gigya_123". If parsing throws, the catch rejects with just "123" and the
                    // exception text as the message.
                    JSONObject jsonData = new JSONObject(error.getData());

                    WritableMap data = Arguments.createMap();
                    data.putString("data",jsonData.toString());
                    promise.reject("gigya_"+error.getErrorCode() ,error.getLocalizedMessage(), data);

                } catch (JSONException e) {
                    System.out.println("Exception: " + e);

                    promise.reject(String.valueOf(error.getErrorCode()),"Exception: " + e);
                }

                // Both branches above settle the promise first, so these events always follow the
                // rejection.
                sendEvent("loginFail", errorResponse);
                sendEvent("onLoginFinished", null);

            }

            @Override
            public void onOperationCanceled() {

                // A cancelled login rejects with the fixed code "login fail" and a message map;
                // the loginFail event here carries null instead of an error map.
                WritableMap resp = Arguments.createMap();
                resp.putString("message", "action canceled");

                promise.reject("login fail", resp);
                sendEvent("loginFail", null);
                sendEvent("onLoginFinished", null);
            }

            @Override
            public void onPendingRegistration(GigyaApiResponse gigyaApiResponse, IPendingRegistrationResolver iPendingRegistrationResolver) {

                // Rejects with the full response JSON under "data" and code "gigya_" plus the
                // response code. This path emits only onLoginFinished, with no loginFail event.
                try {
                    JSONObject jsonData = new JSONObject(gigyaApiResponse.asJson());

                    WritableMap errorResponse = Arguments.createMap();
                    errorResponse.putString("data",jsonData.toString());
                    promise.reject("gigya_" + gigyaApiResponse.getErrorCode(), errorResponse);

                } catch (JSONException e) {
                    System.out.println("Exception: " + e);

                    promise.reject(String.valueOf(gigyaApiResponse.getErrorCode()),"Exception: " + e);
                }

                sendEvent("onLoginFinished", null);
            }

            @Override
            public void onPendingTwoFactorRegistration(final GigyaApiResponse gigyaApiResponse, List<TFAProviderModel> list, TFAResolverFactory tfaResolverFactory) {

                WritableMap resp = Arguments.createMap();
                // The message is built from this fixed constant rather than from the response,
                // giving "Gigya Code Error: " followed by the number. The promise is rejected with
                // code "login two factor", and the provider list and resolver factory are not
                // carried on to JS.
                int errorCode = 403102;
                String code = "Gigya Code Error: " + Integer.toString(errorCode);

                resp.putString("message", code);
                promise.reject("login two factor", code);
                sendEvent("loginFail", resp);
                sendEvent("onLoginFinished", null);
            }

            @Override
            public void onPendingTwoFactorVerification(final GigyaApiResponse gigyaApiResponse, List<TFAProviderModel> list, TFAResolverFactory tfaResolverFactory) {

                WritableMap resp = Arguments.createMap();
                // Same pattern as the two-factor registration case, but with its own fixed
                // constant and the rejection code "login fail".
                int errorCode = 206002;
                String code = "Gigya Code Error: " + Integer.toString(errorCode);

                resp.putString("message", code);
                promise.reject("login fail", code);
                sendEvent("loginFail", resp);
                sendEvent("onLoginFinished", null);
            }
        };
    }

    /**
     * On success it resolves with the raw JSON string and emits onLogoutSuccess with that string
     * under "message". On error it emits onLogoutFailure with a null payload, then rejects with
     * code "onLogoutError" and a map holding the error text and code.
     */
    private GigyaCallback<GigyaApiResponse> getGigyaLogoutHandler(final Promise promise) {

        return new GigyaCallback<GigyaApiResponse>() {

            @Override
            public void onSuccess(final GigyaApiResponse gigyaApiResponse) {

                // asJson() gives a string, so JS receives unparsed JSON text, not an object.
                promise.resolve(gigyaApiResponse.asJson());

                WritableMap params = Arguments.createMap();
                params.putString("message", gigyaApiResponse.asJson());

                sendEvent("onLogoutSuccess", params);

            }

            @Override
            public void onError(final GigyaError gigyaError) {

                WritableMap resp = Arguments.createMap();
                resp.putString("message", gigyaError.toString());
                resp.putInt("code", gigyaError.getErrorCode());

                sendEvent("onLogoutFailure", null);

                promise.reject("onLogoutError", resp);
            }
        };
    }

    public void loginWith(final String provider, final ReadableMap parameters, final Promise promise){

        Map<String, Object> params = new HashMap<>();

        Map<String, Object> map = JsonConvert.reactToMap(parameters);

        for(Map.Entry<String, Object> entry : map.entrySet()){

            params.put(entry.getKey(), entry.getValue());
        }
        sendEvent("onLoginStart", null);

        mGigya.login(provider, params, getGigyaLoginHandler(promise));
    }

    @ReactMethod
    public void loginFacebook(final ReadableMap arguments, final Promise promise)
    {
        // Provider login wrappers differ only in the provider string; the caller's map is passed
        // on as extra login parameters.
        loginWith("facebook", arguments, promise);
    }

    @ReactMethod
    public void loginApple(final ReadableMap arguments, final Promise promise)
    {
        loginWith("apple", arguments, promise);
    }

    @ReactMethod
    public void loginGoogle(final ReadableMap arguments, final Promise promise)
    {
        loginWith("google", arguments, promise);
    }

    @ReactMethod
    public void login(final String email, final String password, final ReadableMap parameters, final Promise promise) {

        Map<String, Object> params = new HashMap<>();

        Map<String, Object> map = JsonConvert.reactToMap(parameters);

        // loginID and password are put first and the caller's parameters are copied over them
        // afterwards. A "password" key in parameters therefore replaces the password argument.
        params.put("loginID", email);
        params.put("password", password);

        for(Map.Entry<String, Object> entry : map.entrySet()){

            params.put(entry.getKey(), entry.getValue());
        }

        // Emitted before the SDK call; the matching onLoginFinished comes from
        // getGigyaLoginHandler on every outcome.
        sendEvent("onLoginStart", null);

        mGigya.login(params,  getGigyaLoginHandler(promise));
    }

    @ReactMethod
    public void logout(final Promise promise) {
            // onLogoutStart goes out before the session check, so it is sent even when the call
            // then rejects with "There is no active session" without emitting onLogoutFailure.
            sendEvent("onLogoutStart", null);

            try {
                if(mGigya.isLoggedIn()){
                    mGigya.logout(getGigyaLogoutHandler(promise));
                } else {
                    promise.reject("onLogoutError", "There is no active session");
                }

            } catch(Exception e) {
                sendEvent("onLogoutFailure", null);
            }
    }

    @ReactMethod
    public void signup(String email, String password, String firstName, String lastName, Promise promise) {
        // Registration results go through the login handler, so a successful signup resolves with
        // the account map and emits onAccountChange and onLoginFinished.
        sendEvent("onSignupStart", null);

        try {
            Map<String, Object> params = new HashMap<>();

            final JSONObject profile = new JSONObject();
            profile.put("firstName", firstName);
            profile.put("lastName", lastName);
            params.put("profile", profile);

            final JSONObject preferences = new JSONObject();
            final JSONObject policy = new JSONObject();
            // A single policy object is put under all three consent keys, so each carries
            // isConsentGranted true.
            policy.put("isConsentGranted", true);

            preferences.put("terms.bartender", policy);
            preferences.put("privacy.bartender", policy);
            preferences.put("contentguidelines", policy);

            params.put("preferences", preferences);
            // Asks the server to include the profile, data and preferences sections in the
            // registration response that the handler turns into the account map.
            params.put("include", "profile,data,preferences");
            params.put("lang", "en");

            mGigya.register(email, password, params, getGigyaLoginHandler(promise));

        } catch (Exception e){
            // Any exception thrown while building the maps or starting registration is reported
            // with this fixed "Invalid name parameter" message, whatever its cause.
            WritableMap resp = Arguments.createMap();
            resp.putString("message", "Invalid name parameter");
            promise.reject("invalid params", resp);
        }

    }

    @ReactMethod
    public void updateAccountAllParams(ReadableMap params, final Promise promise){

        try {

            // The whole JS map is passed unchanged to setAccount. Unlike the login flows, neither
            // outcome emits an event; errors use the same parse-or-fallback rejection as the login
            // handler.
            mGigya.setAccount(params.toHashMap(), new GigyaLoginCallback<CustomAccount>() {

                @Override
                public void onSuccess(CustomAccount accountObj) {
                     promise.resolve(accountObj.toParams());
                }

                @Override
                public void onError(GigyaError error) {

                    // fallback error response
                    try {
                        JSONObject jsonData = new JSONObject(error.getData());

                        WritableMap data = Arguments.createMap();
                        data.putString("data",jsonData.toString());
                        promise.reject("gigya_"+error.getErrorCode() ,error.getLocalizedMessage(), data);

                    } catch (JSONException e) {
                        System.out.println("Exception: " + e);
                        promise.reject(String.valueOf(error.getErrorCode()),"Exception: " + e);
                    }
                }
            });

        } catch (Exception e) {
            // Catches synchronous exceptions from toHashMap or setAccount before any callback
            // runs.
            promise.reject("profile_update_fail_outer", e.getMessage());
        }
    }

    @ReactMethod
    public void updateAccount(ReadableMap profile, ReadableMap data, ReadableMap preferences, final Promise promise) {
        try {
            // Each section is sent as a JSON string produced by Convert.convertMapToJson rather
            // than as a nested map. An exception from this conversion is rejected by the outer
            // catch as "profile_update_fail_outer".
            final String jsonProfile = Convert.convertMapToJson(profile);
            final String jsonData = Convert.convertMapToJson(data);
            final String jsonPreferences = Convert.convertMapToJson(preferences);

            Map<String, Object> params = new HashMap<>();
            params.put("profile", jsonProfile);
            params.put("data", jsonData);
            params.put("preferences", jsonPreferences);
            params.put("lang", "en");


            mGigya.setAccount(params, new GigyaLoginCallback<CustomAccount>() {

                @Override
                public void onSuccess(CustomAccount accountObj) {
                    promise.resolve(accountObj.toParams());
                }

                @Override
                public void onError(GigyaError error) {

                    // fallback error response
                    try {

                        JSONObject jsonData = new JSONObject(error.getData());

                        WritableMap responseData = Arguments.createMap();
                        responseData.putString("data",jsonData.toString());
                        promise.reject("gigya_"+error.getErrorCode() ,error.getLocalizedMessage(), responseData);

                    } catch (JSONException e) {
                        System.out.println("Exception: " + e);
                        promise.reject(String.valueOf(error.getErrorCode()),"Exception: " + e);
                    }
                }
            });

        } catch (Exception e) {
            promise.reject("profile_update_fail_outer", e.getMessage());
        }
    }

    @ReactMethod
    public void getAccount(final Promise promise) {

        // Fetching the account emits the same onLoginStart and onLoginFinished events as a login,
        // so listeners on those events also react to this call.
        sendEvent("onLoginStart", null);

        mGigya.getAccount(true, new GigyaLoginCallback<CustomAccount>() {

            @Override
            public void onSuccess(CustomAccount acc) {

                // The event and the promise each receive a separate toParams() map.
                sendEvent("onAccountChange", acc.toParams());
                sendEvent("onLoginFinished", null);

                promise.resolve( acc.toParams());
            }

            @Override
            public void onError(GigyaError ge){

                 sendEvent("onLoginFinished", null);
                 // Every error, whatever its code, is reported as "no_account" with a fixed
                 // message; the GigyaError details are not passed on.
                 promise.reject("no_account", "There were no cached session");
            }
        });

    }

    @ReactMethod
    public void sendRequest(String endpoint, ReadableMap parameters, final Promise promise) {
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> map = JsonConvert.reactToMap(parameters);

        for(Map.Entry<String, Object> entry : map.entrySet()){
            params.put(entry.getKey(), entry.getValue());
        }

        // This overload names POST and the GigyaApiResponse class explicitly; the other send calls
        // in this module use the shorter overload.
        mGigya.send(endpoint, params, RestAdapter.HttpMethod.POST.intValue(), GigyaApiResponse.class, new GigyaCallback<GigyaApiResponse>() {
            @Override
            public void onSuccess(GigyaApiResponse gigyaApiResponse) {
                promise.resolve(gigyaApiResponse.asJson());
            }

            @Override
            public void onError(GigyaError error) {

                try {
                    JSONObject jsonData = new JSONObject(error.getData());
                    WritableMap data = Arguments.createMap();
                    data.putString("data",jsonData.toString());
                    promise.reject("gigya_"+error.getErrorCode() ,error.getLocalizedMessage(), data);

                } catch (JSONException e) {
                    System.out.println("Exception: " + e);

                    promise.reject(String.valueOf(error.getErrorCode()),"Exception: " + e);
                }
            }
        });

    }

    @ReactMethod
    public void getJWT(String uid, final Promise promise) {
        // Requests a JWT for targetUID, with the claims limited to the fields in this list. On
        // success the token is emitted as a plain string through sendEventString before
        // onGetJWTFinished, and the promise then resolves with the same token.
        sendEvent("onGetJWTStart", null);
        Map<String, Object> params = new HashMap<>();
        params.put("targetUID", uid);
        params.put("fields", "firstName,lastName,photoURL,data.BERoles,data.SFMCGlobalID");

        mGigya.send("accounts.getJWT", params, new GigyaCallback<GigyaApiResponse>() {
            @Override
            public void onSuccess(GigyaApiResponse gigyaApiResponse) {
                String id_token = gigyaApiResponse.getField("id_token", String.class);
                sendEventString("onJWTReceived", id_token);
                sendEvent("onGetJWTFinished", null);
                promise.resolve(id_token);
            }

            @Override
            public void onError(GigyaError e) {
                // onGetJWTFinished is emitted on both outcomes, and the error detail is replaced
                // with a fixed message.
                sendEvent("onGetJWTFinished", null);
                promise.reject("jwt_failure", "JWT could not be fetched");
            }
        });
    }

    @ReactMethod
    public void sendResetPasswordEmail(String email, final Promise promise) {

        // Calls the same endpoint as resetPassword but sends only loginID. The error is folded
        // into the message string through toString(), with no data map attached.
        Map<String, Object> params = new HashMap<>();
        params.put("loginID", email);

        mGigya.send("accounts.resetPassword", params, new GigyaCallback<GigyaApiResponse>() {
            @Override
            public void onSuccess(GigyaApiResponse gigyaApiResponse) {
                promise.resolve(gigyaApiResponse.asJson());
            }

            @Override
            public void onError(GigyaError error) {
                promise.reject("sendResetPasswordEmail_failure", "Reset password failed: " + error.toString());
            }
        });

    }

    @ReactMethod
    public void resetPassword(String passwordResetToken, String password, final Promise promise) {
        // Completes a reset by sending the token together with the new password; errors use the
        // same parse-or-fallback rejection as the other calls.
        Map<String, Object> params = new HashMap<>();
        params.put("passwordResetToken",passwordResetToken);
        params.put("newPassword", password);

        mGigya.send("accounts.resetPassword", params, new GigyaCallback<GigyaApiResponse>() {
            @Override
            public void onSuccess(GigyaApiResponse gigyaApiResponse) {
                promise.resolve(gigyaApiResponse.asJson());
            }

            @Override
            public void onError(GigyaError error) {

                // fallback error response
                try {
                    JSONObject jsonData = new JSONObject(error.getData());

                    WritableMap data = Arguments.createMap();
                    data.putString("data",jsonData.toString());
                    promise.reject("gigya_"+error.getErrorCode() ,error.getLocalizedMessage(), data);

                } catch (JSONException e) {
                    System.out.println("Exception: " + e);

                    promise.reject(String.valueOf(error.getErrorCode()),"Exception: " + e);
                }
            }
        });
    }

    @ReactMethod
    public void changePassword(String oldPassword, String newPassword, final Promise promise) {

        Map<String, Object> params = new HashMap<>();
        // Changes the password through accounts.setAccountInfo, which needs the current password
        // along with the new one.
        params.put("password", oldPassword);
        params.put("newPassword",newPassword);

        mGigya.send("accounts.setAccountInfo", params, new GigyaCallback<GigyaApiResponse>() {
            @Override
            public void onSuccess(GigyaApiResponse gigyaApiResponse) {
                promise.resolve(gigyaApiResponse.asJson());
            }

            @Override
            public void onError(GigyaError error) {
                // fallback error response
                try {
                    JSONObject jsonData = new JSONObject(error.getData());

                    WritableMap data = Arguments.createMap();
                    data.putString("data",jsonData.toString());
                    promise.reject("gigya_"+error.getErrorCode() ,error.getLocalizedMessage(), data);

                } catch (JSONException e) {
                    System.out.println("Exception: " + e);

                    promise.reject(String.valueOf(error.getErrorCode()),"Exception: " + e);
                }
            }
        });
    }

    @ReactMethod
    public void setSession(String SessionToken, String SessionSecret, final Promise promise) {

        // SessionInfo takes the secret first, then the token
        SessionInfo sessionInfo = new SessionInfo(SessionSecret, SessionToken);
        // Sets the session locally and resolves at once with a fixed string; nothing is checked
        // against the server before resolving.
        mGigya.setSession(sessionInfo);
        promise.resolve("set_session_success");

    }

    @ReactMethod
    public void shareInstance () {

    }

    @ReactMethod
    public void test () {
    }

    @ReactMethod
    public void testPromise () {
    }

    /**
     * Emits through the device event emitter of the static context. Many callers pass null as a
     * bare start or finish signal.
     */
    private void sendEvent (String event, WritableMap params) {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(event, params);
    }

        /**
         * String-payload variant of sendEvent, used for the JWT token.
         */
        private void sendEventString (String event, String params) {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(event, params);
    }

    @Override
    public String getName () {
        // JS looks the module up under this name, so changing it breaks the JavaScript side.
        return "GigyaWrapper";
    }

}
