/*
 * Drives the bridge as JavaScript would, one text call per step through ExampleHost. Each test
 * checks how the promise settled, read as a list whose first entry is resolve or reject and whose
 * next entries are that call's arguments, and the order of the events the host recorded.
 * Rejections carry codes such as gigya_403042 or no_account at index 1. Every test starts by
 * logging out, because the in-memory SDK is a single instance whose session would otherwise carry
 * over from the test before.
 */
package com.syvotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.ReadableMap;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Each job as JavaScript calls it, through the package and the example host, against the SDK
 * stand-in. The stand-in keeps its accounts for the whole run, so each test uses its own email.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ExampleHost.ShadowArguments.class)
public class RCTGigyaManagerBridgeTest {

    private final ExampleHost host = new ExampleHost();

    @Before
    public void start() throws Exception {
        host.start();
        // Logging out clears any session an earlier test left; with none the call just rejects,
        // which is ignored, and any events it fires are cleared next.
        host.run("logout");
        host.events.clear();
    }

    /**
     * Signs up and signs in, and forgets the events so far; gives the new account's map.
     */
    private ReadableMap signUp(String email) throws Exception {
        // Both names are passed because the in-memory service treats a site account missing
        // firstName or lastName as pending registration with no session; get(1) is the resolved
        // account map.
        ReadableMap account = (ReadableMap) host.run("signup \"" + email + "\" \"Secret-1\" \"Ann\" \"Lee\"").get(1);
        host.events.clear();
        return account;
    }

    private void assertEvents(String... events) {
        assertEquals(Arrays.asList(events), host.events);
    }

    @Test
    public void findsModuleUnderJavaScriptName() {
        assertTrue(host.module instanceof RCTGigyaManagerBridge);
    }

    @Test
    public void loginWithEmailAndPassword() throws Exception {
        String uid = signUp("login@example.com").getString("UID");
        // Ends the signup's session so that the login below starts signed out.
        host.run("logout");
        host.events.clear();

        List<Object> settled = host.run("login \"login@example.com\" \"Secret-1\" {}");

        assertEquals("resolve", settled.get(0));
        assertEquals(uid, ((ReadableMap) settled.get(1)).getString("UID"));
        assertEvents("onLoginStart", "onAccountChange", "onLoginFinished");
        assertEquals(uid, ((ReadableMap) host.eventData.get("onAccountChange")).getString("UID"));
    }

    @Test
    public void socialLogin() throws Exception {
        // There is no password or provider screen: the in-memory SDK creates one google account on
        // first use and signs into that same account on later calls.
        List<Object> settled = host.run("loginGoogle {}");

        assertEquals("resolve", settled.get(0));
        assertEquals("google", ((ReadableMap) settled.get(1)).getString("loginProvider"));
        assertEvents("onLoginStart", "onAccountChange", "onLoginFinished");
    }

    @Test
    public void signup() throws Exception {
        List<Object> settled = host.run("signup \"signup@example.com\" \"Secret-1\" \"Ann\" \"Lee\"");

        ReadableMap profile = ((ReadableMap) settled.get(1)).getMap("profile");
        assertEquals("Ann", profile.getString("firstName"));
        assertEquals("Lee", profile.getString("lastName"));
        assertEquals("signup@example.com", profile.getString("email"));
        assertEvents("onSignupStart", "onAccountChange", "onLoginFinished");
    }

    @Test
    public void getAccount() throws Exception {
        String uid = signUp("get@example.com").getString("UID");

        List<Object> settled = host.run("getAccount");

        assertEquals(uid, ((ReadableMap) settled.get(1)).getString("UID"));
        // getAccount fires the same three events that a login does.
        assertEvents("onLoginStart", "onAccountChange", "onLoginFinished");
    }

    @Test
    public void logout() throws Exception {
        signUp("logout@example.com");

        List<Object> settled = host.run("logout");

        // logout resolves with the service response as JSON text rather than as a map.
        assertEquals(0, new JSONObject((String) settled.get(1)).getInt("errorCode"));
        assertEvents("onLogoutStart", "onLogoutSuccess");
        // With the session gone, both getAccount and a second logout reject.
        assertEquals("reject", host.run("getAccount").get(0));
        assertEquals("reject", host.run("logout").get(0));
    }

    @Test
    public void updateAccount() throws Exception {
        signUp("update@example.com");

        // The three maps are profile fields, data fields, then preferences; terms.bartender is one
        // literal key that contains a dot, not a path.
        host.run("updateAccount {\"firstName\": \"Bea\"} {\"BEWork\": \"Bar\"} {\"terms.bartender\": {\"isConsentGranted\": false}}");

        ReadableMap account = (ReadableMap) host.run("getAccount").get(1);
        assertEquals("Bea", account.getMap("profile").getString("firstName"));
        // lastName survives because the fields are merged key by key instead of replacing the
        // whole profile.
        assertEquals("Lee", account.getMap("profile").getString("lastName"));
        assertEquals("Bar", account.getMap("data").getString("BEWork"));
        // Preferences are checked in the service's raw JSON answer, read through sendRequest.
        String info = (String) host.run("sendRequest \"accounts.getAccountInfo\" {}").get(1);
        assertFalse(new JSONObject(info).getJSONObject("preferences").getJSONObject("terms.bartender").getBoolean("isConsentGranted"));
    }

    @Test
    public void updateAccountAllParams() throws Exception {
        signUp("all@example.com");

        List<Object> settled = host.run("updateAccountAllParams {\"profile\": {\"city\": \"Oslo\"}, \"data\": {\"BEInterests\": \"wine\"}}");

        ReadableMap account = (ReadableMap) settled.get(1);
        assertEquals("Oslo", account.getMap("profile").getString("city"));
        assertEquals("wine", account.getMap("data").getString("BEInterests"));
        // updateAccountAllParams resolves with the updated account but fires no events.
        assertEvents();
    }

    @Test
    public void sendRequest() throws Exception {
        String uid = signUp("send@example.com").getString("UID");

        List<Object> settled = host.run("sendRequest \"accounts.getAccountInfo\" {}");

        // sendRequest resolves with the raw response as JSON text.
        assertEquals(uid, new JSONObject((String) settled.get(1)).getString("UID"));
    }

    @Test
    public void getJWT() throws Exception {
        String uid = signUp("jwt@example.com").getString("UID");

        List<Object> settled = host.run("getJWT \"" + uid + "\"");

        String token = (String) settled.get(1);
        // A JWT is header.payload.signature in URL-safe Base64 without padding; the payload is the
        // middle part, and Java's URL decoder accepts it unpadded.
        JSONObject payload = new JSONObject(new String(Base64.getUrlDecoder().decode(token.split("\\.")[1]), StandardCharsets.UTF_8));
        assertEquals(uid, payload.getString("UID"));
        // firstName is present only if the bridge asked for it, since the service copies only the
        // requested fields into the payload.
        assertEquals("Ann", payload.getString("firstName"));
        assertEvents("onGetJWTStart", "onJWTReceived", "onGetJWTFinished");
        // onJWTReceived carries the bare token string, not a map.
        assertEquals(token, host.eventData.get("onJWTReceived"));
    }

    @Test
    public void resetPasswordWithMailedToken() throws Exception {
        signUp("reset@example.com");
        host.run("logout");

        String token = mailedToken("reset@example.com");
        // host.settled still holds how sendResetPasswordEmail, run inside mailedToken, settled.
        assertEquals("resolve", host.settled.get(0));
        assertEquals("resolve", host.run("resetPassword \"" + token + "\" \"Secret-2\"").get(0));

        assertEquals("resolve", host.run("login \"reset@example.com\" \"Secret-2\" {}").get(0));
        // A token works only once: the service drops it on use, so reusing it rejects with 403025.
        assertEquals("gigya_403025", host.run("resetPassword \"" + token + "\" \"Secret-3\"").get(1));
    }

    /**
     * Asks for a reset mail and reads the token from it.
     */
    private String mailedToken(String email) throws Exception {
        // The token is only printed to stdout, so output is captured while the request runs, and
        // the finally restores the console even if the call throws.
        PrintStream out = System.out;
        ByteArrayOutputStream mail = new ByteArrayOutputStream();
        System.setOut(new PrintStream(mail, true));
        try {
            host.run("sendResetPasswordEmail \"" + email + "\"");
        } finally {
            System.setOut(out);
        }
        // \S+ stops at the first whitespace after passwordResetToken=, so it takes just the token;
        // the captured text also holds the host's own settle line.
        Matcher matcher = Pattern.compile("passwordResetToken=(\\S+)").matcher(mail.toString());
        assertTrue(matcher.find());
        return matcher.group(1);
    }

    @Test
    public void changePassword() throws Exception {
        signUp("change@example.com");

        assertEquals("resolve", host.run("changePassword \"Secret-1\" \"Secret-2\"").get(0));
        // The old password no longer matches, so a second change with it rejects with 403042.
        assertEquals("gigya_403042", host.run("changePassword \"Secret-1\" \"Secret-3\"").get(1));

        host.run("logout");
        assertEquals("resolve", host.run("login \"change@example.com\" \"Secret-2\" {}").get(0));
    }

    @Test
    public void setSession() throws Exception {
        String uid = signUp("session@example.com").getString("UID");
        // A raw accounts.login through sendRequest answers with sessionInfo, whose token and
        // secret the next steps use.
        String login = (String) host.run("sendRequest \"accounts.login\" {\"loginID\": \"session@example.com\", \"password\": \"Secret-1\"}").get(1);
        JSONObject session = new JSONObject(login).getJSONObject("sessionInfo");
        // A session the service never issued leaves getAccount rejecting with no_account.
        host.run("setSession \"unknown\" \"unknown\"");
        assertEquals("no_account", host.run("getAccount").get(1));

        // Setting the issued token and secret brings the account back.
        assertEquals("set_session_success", host.run("setSession \"" + session.getString("sessionToken") + "\" \""
                + session.getString("sessionSecret") + "\"").get(1));

        assertEquals(uid, ((ReadableMap) host.run("getAccount").get(1)).getString("UID"));
    }

    @Test
    public void loginHandlerRejectsServiceErrorsAndPendingRegistration() throws Exception {
        signUp("fail@example.com");
        host.run("logout");
        host.events.clear();

        List<Object> settled = host.run("login \"fail@example.com\" \"Wrong\" {}");
        assertEquals("gigya_403042", settled.get(1));
        // The fourth settle argument is a map whose data field holds the service's error response
        // as JSON text.
        assertEquals(403042, new JSONObject(((ReadableMap) settled.get(3)).getString("data")).getInt("errorCode"));
        // A failed login fires loginFail between start and finish, and no account change.
        assertEvents("onLoginStart", "loginFail", "onLoginFinished");
        assertEquals(403042, ((ReadableMap) host.eventData.get("loginFail")).getInt("code"));

        host.events.clear();
        // A null lastName leaves the new account pending registration, so the signup rejects and
        // fires no account change.
        assertEquals("gigya_206001", host.run("signup \"pending@example.com\" \"Secret-1\" \"Ann\" null").get(1));
        assertEvents("onSignupStart", "onLoginFinished");
        // Pending registration is checked at every site login, so even the right password rejects
        // the same way.
        assertEquals("gigya_206001", host.run("login \"pending@example.com\" \"Secret-1\" {}").get(1));
        // No session was made, so there is no account to get.
        assertEquals("no_account", host.run("getAccount").get(1));
    }

    @Test
    public void exportLeavesOutWhatTheAccountLacks() {
        // Gson fills the account straight from JSON, without the bridge or the service; fields the
        // JSON lacks stay null, and their keys are left out of the export.
        CustomAccount bare = new Gson().fromJson("{\"UID\": \"u1\"}", CustomAccount.class);
        ReadableMap exported = bare.toParams();
        assertEquals("u1", exported.getString("UID"));
        assertFalse(exported.hasKey("profile"));
        assertFalse(exported.hasKey("data"));

        CustomAccount account = new Gson().fromJson("{\"profile\": {\"firstName\": \"Ann\", \"birthDay\": 3, \"city\": \"Oslo\"},"
                + " \"data\": {\"SFMCGlobalID\": \"g1\"}}", CustomAccount.class);
        ReadableMap profile = account.toParams().getMap("profile");
        assertEquals("Ann", profile.getString("firstName"));
        assertEquals("Oslo", profile.getString("city"));
        // A number in the profile comes out as a number and can be read with getInt.
        assertEquals(3, profile.getInt("birthDay"));
        assertEquals("g1", account.toParams().getMap("data").getString("SFMCGlobalID"));
    }

    @Test
    public void reactToMapNestsMapsAndArraysAsJson() throws Exception {
        // toJava builds the same ReadableMap kinds that the bridge receives from JavaScript.
        Map<String, Object> map = JsonConvert.reactToMap((ReadableMap) ExampleHost.toJava(
                new JSONObject("{\"a\": {\"b\": [1, {\"c\": \"d\"}, null]}, \"s\": \"x\", \"t\": true, \"n\": null}")));

        assertEquals("{\"b\":[1,{\"c\":\"d\"},null]}", ((JSONObject) map.get("a")).toString());
        assertEquals("x", map.get("s"));
        assertEquals(true, map.get("t"));
        // A top-level null keeps its key, with a Java null value.
        assertTrue(map.containsKey("n"));
        assertEquals(null, map.get("n"));
    }
}
