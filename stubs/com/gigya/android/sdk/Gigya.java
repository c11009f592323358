/*
 * Stand-in for the Gigya Android SDK and its sign-in service, which the registry does not serve.
 */
package com.gigya.android.sdk;

import com.gigya.android.sdk.account.models.GigyaAccount;
import com.gigya.android.sdk.api.GigyaApiResponse;
import com.gigya.android.sdk.network.GigyaError;
import com.gigya.android.sdk.network.adapter.RestAdapter;
import com.gigya.android.sdk.session.SessionInfo;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * Answers every call as the service answers one API call, from accounts held in memory for the
 * life of the process. Each callback is called before the method returns.
 */
public class Gigya<T extends GigyaAccount> {

    private static Gigya<?> instance;

    private final Class<T> accountClass;
    private final Gson gson = new Gson();
    // Accounts and passwords by UID; UIDs by email, by provider, by session and by reset token.
    private final Map<String, JsonObject> accounts = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> emails = new HashMap<>();
    private final Map<String, String> providers = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> resetTokens = new HashMap<>();
    private SessionInfo session;

    private Gigya(Class<T> accountClass) {
        this.accountClass = accountClass;
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T extends GigyaAccount> Gigya<T> getInstance(Class<T> accountClass) {
        if (instance == null) {
            instance = new Gigya<>(accountClass);
        }
        return (Gigya<T>) instance;
    }

    /**
     * There is no provider's screen here: answers as if the person approved there.
     */
    public void login(String provider, Map<String, Object> params, GigyaLoginCallback<T> callback) {
        if (!providers.containsKey(provider)) {
            providers.put(provider, newAccount(provider).get("UID").getAsString());
        }
        answerAccount(signIn(providers.get(provider)), callback);
    }

    public void login(Map<String, Object> params, GigyaLoginCallback<T> callback) {
        answerAccount(call("accounts.login", params), callback);
    }

    public void register(String email, String password, Map<String, Object> params, GigyaLoginCallback<T> callback) {
        answerAccount(register(email, password, params), callback);
    }

    /**
     * Only a null check here, while the real SDK also counts an expired or incomplete session as
     * logged out.
     */
    public boolean isLoggedIn() {
        return session != null;
    }

    public void logout(GigyaCallback<GigyaApiResponse> callback) {
        send("accounts.logout", new HashMap<>(), callback);
    }

    public void setAccount(Map<String, Object> params, GigyaLoginCallback<T> callback) {
        answerAccount(call("accounts.setAccountInfo", params), callback);
    }

    /**
     * invalidateCache is ignored and every call asks the in-memory service, whereas the real SDK
     * can answer from its cached account when the flag is false.
     */
    public void getAccount(boolean invalidateCache, GigyaLoginCallback<T> callback) {
        answerAccount(call("accounts.getAccountInfo", new HashMap<>()), callback);
    }

    public void send(String api, Map<String, Object> params, GigyaCallback<GigyaApiResponse> callback) {
        send(api, params, RestAdapter.HttpMethod.POST.intValue(), GigyaApiResponse.class, callback);
    }

    /**
     * httpMethod is ignored and the answer comes from the in-memory service whatever method is
     * asked, while the real SDK sends the request with that method.
     */
    public <V> void send(String api, Map<String, Object> params, int httpMethod, Class<V> clazz, GigyaCallback<V> callback) {
        answer(call(api, params), clazz, callback);
    }

    public void setSession(SessionInfo sessionInfo) {
        session = sessionInfo;
    }

    private void answerAccount(JsonObject answer, GigyaLoginCallback<T> callback) {
        if (answer.get("errorCode").getAsInt() == 206001) {
            // The real SDK hands a resolver to onPendingRegistration; here that argument is always
            // null, so nothing can finish the registration through it.
            callback.onPendingRegistration(new GigyaApiResponse(answer), null);
        } else {
            answer(answer, accountClass, callback);
        }
    }

    private <V> void answer(JsonObject answer, Class<V> clazz, GigyaCallback<V> callback) {
        GigyaApiResponse response = new GigyaApiResponse(answer);
        if (response.getErrorCode() != 0) {
            callback.onError(new GigyaError(response));
        } else {
            callback.onSuccess(clazz == GigyaApiResponse.class ? clazz.cast(response) : gson.fromJson(answer, clazz));
        }
    }

    // The service

    private JsonObject call(String api, Map<String, Object> params) {
        String uid = session == null ? null : sessions.get(gson.toJson(session));
        switch (api) {
            case "accounts.login":
                String loginUid = emails.get(text(params, "loginID"));
                if (loginUid == null || !Objects.equals(passwords.get(loginUid), text(params, "password"))) {
                    return error(403042, "Invalid LoginID or password");
                }
                return siteSignIn(loginUid);
            case "accounts.getAccountInfo":
                return uid == null ? error(403005, "Unauthorized user") : answer(accounts.get(uid));
            case "accounts.setAccountInfo":
                return setAccountInfo(uid, params);
            case "accounts.logout":
                if (session == null) {
                    return error(403005, "Unauthorized user");
                }
                sessions.remove(gson.toJson(session));
                session = null;
                return answer(new JsonObject());
            case "accounts.resetPassword":
                return resetPassword(params);
            case "accounts.getJWT":
                return getJWT(uid, params);
            // Only these six APIs are served, and every other API the real service offers gets
            // error 400006 here.
            default:
                return error(400006, "Unknown API: " + api);
        }
    }

    private JsonObject register(String email, String password, Map<String, Object> params) {
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            return error(400002, "Missing required parameter");
        }
        if (emails.containsKey(email)) {
            return error(400003, "Unique identifier exists");
        }
        JsonObject account = newAccount("site");
        merge(account, params);
        account.getAsJsonObject("profile").addProperty("email", email);
        String uid = account.get("UID").getAsString();
        emails.put(email, uid);
        passwords.put(uid, password);
        return siteSignIn(uid);
    }

    private JsonObject setAccountInfo(String uid, Map<String, Object> params) {
        if (uid == null) {
            return error(403005, "Unauthorized user");
        }
        if (params.containsKey("newPassword")) {
            if (!Objects.equals(passwords.get(uid), text(params, "password"))) {
                return error(403042, "Invalid LoginID or password");
            }
            passwords.put(uid, text(params, "newPassword"));
        }
        merge(accounts.get(uid), params);
        return answer(accounts.get(uid));
    }

    private JsonObject resetPassword(Map<String, Object> params) {
        String token = text(params, "passwordResetToken");
        if (token != null) {
            String uid = resetTokens.remove(token);
            if (uid == null) {
                return error(403025, "Invalid or expired token");
            }
            passwords.put(uid, text(params, "newPassword"));
            return answer(new JsonObject());
        }
        String email = text(params, "loginID");
        if (!emails.containsKey(email)) {
            return error(403047, "No account with this login identifier");
        }
        token = UUID.randomUUID().toString();
        resetTokens.put(token, emails.get(email));
        // Delivered as the service's mail would be.
        System.out.println("Password reset mail to " + email + ": passwordResetToken=" + token);
        return answer(new JsonObject());
    }

    /**
     * An unsigned JWT whose payload holds the target's UID and the requested fields it has;
     * a field without a dot is one of the profile's.
     */
    private JsonObject getJWT(String uid, Map<String, Object> params) {
        JsonObject target = accounts.get(text(params, "targetUID"));
        if (uid == null || target == null) {
            return error(403005, "Unauthorized user");
        }
        JsonObject payload = new JsonObject();
        payload.add("UID", target.get("UID"));
        for (String field : Objects.toString(params.get("fields"), "").split(",")) {
            JsonElement value = field.contains(".") ? target : target.get("profile");
            for (String name : field.split("\\.")) {
                value = value instanceof JsonObject ? ((JsonObject) value).get(name) : null;
            }
            if (value != null) {
                payload.add(field, value);
            }
        }
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        JsonObject answer = answer(new JsonObject());
        answer.addProperty("id_token", encoder.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + encoder.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8)) + ".");
        return answer;
    }

    private JsonObject newAccount(String provider) {
        JsonObject account = new JsonObject();
        account.addProperty("UID", UUID.randomUUID().toString().replace("-", ""));
        account.addProperty("isActive", true);
        account.addProperty("loginProvider", provider);
        account.addProperty("socialProviders", provider);
        account.add("profile", new JsonObject());
        accounts.put(account.get("UID").getAsString(), account);
        return account;
    }

    /**
     * Signup always sends firstName and lastName: a site account without them is pending
     * registration and gets no session.
     */
    private JsonObject siteSignIn(String uid) {
        JsonObject profile = accounts.get(uid).getAsJsonObject("profile");
        if (!profile.has("firstName") || !profile.has("lastName")) {
            return error(206001, "Account Pending Registration");
        }
        return signIn(uid);
    }

    private JsonObject signIn(String uid) {
        accounts.get(uid).addProperty("lastLogin", Instant.now().toString());
        session = new SessionInfo(UUID.randomUUID().toString(), UUID.randomUUID().toString());
        sessions.put(gson.toJson(session), uid);
        JsonObject answer = answer(accounts.get(uid));
        answer.add("sessionInfo", gson.toJsonTree(session));
        return answer;
    }

    /**
     * Merges profile, data and preferences, each a JSON string, a JSONObject or a Map.
     */
    private void merge(JsonObject account, Map<String, Object> params) {
        for (String part : new String[] {"profile", "data", "preferences"}) {
            Object value = params.get(part);
            if (value != null) {
                JsonObject into = account.has(part) ? account.getAsJsonObject(part) : new JsonObject();
                JsonObject from = (value instanceof Map ? gson.toJsonTree(value) : JsonParser.parseString(value.toString())).getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : from.entrySet()) {
                    into.add(entry.getKey(), entry.getValue());
                }
                account.add(part, into);
            }
        }
    }

    private static JsonObject answer(JsonObject payload) {
        JsonObject answer = payload.deepCopy();
        answer.addProperty("errorCode", 0);
        answer.addProperty("statusCode", 200);
        return answer;
    }

    private static JsonObject error(int errorCode, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errorCode", errorCode);
        answer.addProperty("statusCode", errorCode / 1000);
        answer.addProperty("errorMessage", message);
        return answer;
    }

    private static String text(Map<String, Object> params, String key) {
        return Objects.toString(params.get(key), null);
    }
}
