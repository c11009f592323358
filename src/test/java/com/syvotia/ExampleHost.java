package com.syvotia;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Plays the React Native host's part under Robolectric: makes the context, takes the module from
 * the package, and runs the calls file named by -Dcalls, one call a line: the method's name, then
 * its JavaScript arguments as JSON values. It prints each event and how each promise settled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ExampleHost.ShadowArguments.class)
public class ExampleHost {

    /**
     * Stands in for the native maps of Arguments, which can't load on a JVM.
     */
    @Implements(Arguments.class)
    public static class ShadowArguments {

        @Implementation
        protected static WritableMap createMap() {
            return new JavaOnlyMap();
        }
    }

    /**
     * A JavaScript object as the bridge hands it over: toHashMap is deep, as on a device.
     */
    static class JsMap extends JavaOnlyMap {

        @Override
        public HashMap<String, Object> toHashMap() {
            HashMap<String, Object> map = super.toHashMap();
            map.replaceAll((key, value) -> value instanceof ReadableMap ? ((ReadableMap) value).toHashMap()
                    : value instanceof ReadableArray ? ((ReadableArray) value).toArrayList() : value);
            return map;
        }
    }

    final List<String> events = new ArrayList<>();
    // The last payload of each event.
    final Map<String, Object> eventData = new HashMap<>();
    NativeModule module;
    // How the last call's promise settled: "resolve" or "reject", then its arguments.
    List<Object> settled;

    void start() {
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication()) {
            @Override
            public <T extends JavaScriptModule> T getJSModule(Class<T> moduleInterface) {
                return moduleInterface.cast((DeviceEventManagerModule.RCTDeviceEventEmitter) (event, data) -> {
                    System.out.println("event " + event + " " + data);
                    events.add(event);
                    eventData.put(event, data);
                });
            }
        };
        for (NativeModule candidate : new RCTGigyaManagerPackage().createNativeModules(context)) {
            if (candidate.getName().equals("GigyaWrapper")) {
                module = candidate;
            }
        }
    }

    /**
     * Calls one line's @ReactMethod by name, as React Native does; a Promise goes last where the
     * method takes one.
     */
    List<Object> run(String line) throws Exception {
        String[] call = line.trim().split("\\s+", 2);
        JSONTokener tokener = new JSONTokener(call.length > 1 ? call[1] : "");
        List<Object> jsArgs = new ArrayList<>();
        while (tokener.more()) {
            jsArgs.add(toJava(tokener.nextValue()));
        }
        settled = null;
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(call[0]) && method.isAnnotationPresent(ReactMethod.class)) {
                Object[] args = jsArgs.toArray(new Object[method.getParameterCount()]);
                if (method.getParameterTypes()[args.length - 1] == Promise.class) {
                    args[args.length - 1] = Proxy.newProxyInstance(Promise.class.getClassLoader(), new Class<?>[] {Promise.class},
                            (proxy, settle, settleArgs) -> {
                                System.out.println(settle.getName() + " " + Arrays.toString(settleArgs));
                                settled = new ArrayList<>(Arrays.asList(settleArgs));
                                settled.add(0, settle.getName());
                                return null;
                            });
                }
                method.invoke(module, args);
            }
        }
        return settled;
    }

    /**
     * A JSON value as React Native hands it to Java.
     */
    static Object toJava(Object json) {
        if (json instanceof JSONObject) {
            JsMap map = new JsMap();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.merge(JavaOnlyMap.of(key, toJava(((JSONObject) json).opt(key))));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(toJava(((JSONArray) json).opt(i)));
            }
            return JavaOnlyArray.from(list);
        }
        return json == JSONObject.NULL ? null : json;
    }

    @Test
    public void runCalls() throws Exception {
        start();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (!line.isBlank()) {
                System.out.println("> " + line);
                run(line);
            }
        }
    }
}
