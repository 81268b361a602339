// Stand-in for React Native (see README): a plain Java replacement for the members this app calls.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.Log;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Holds the native modules, the current activity and the loaded bundle of one React instance. */
public class ReactContext extends ContextWrapper {
    /** Tag under which every call to a JS module is logged, as JS would receive it. */
    public static final String JS_TAG = "ReactNativeJS";
    private final Map<Class<?>, NativeModule> mNativeModules = new ConcurrentHashMap<>();
    private final List<ActivityEventListener> mActivityEventListeners = new CopyOnWriteArrayList<>();
    private volatile Activity mCurrentActivity;
    private String mSourceURL;

    public ReactContext(Context base) {
        super(base);
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public String getSourceURL() {
        return mSourceURL;
    }

    /** A JS module whose calls are logged under JS_TAG as "name.method: args". */
    @SuppressWarnings("unchecked")
    public <T> T getJSModule(Class<T> jsInterface) {
        // Logs instead of reaching JS, and every call returns null.
        return (T) Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface}, (proxy, method, args) -> {
            Log.i(JS_TAG, jsInterface.getSimpleName() + "." + method.getName() + ": "
                    + (args == null ? "" : Arrays.toString(args)));
            return null;
        });
    }

    @SuppressWarnings("unchecked")
    public <T extends NativeModule> T getNativeModule(Class<T> moduleInterface) {
        return (T) mNativeModules.get(moduleInterface);
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        mActivityEventListeners.add(listener);
    }

    public void registerNativeModule(NativeModule module) {
        // Keyed by concrete class; React Native looks modules up by their ReactModule name
        // instead.
        mNativeModules.put(module.getClass(), module);
    }

    /** Reads the whole bundle; JS cannot run on the JVM, so reading it is all loading does here. */
    public void loadBundle(JSBundleLoader loader) {
        mSourceURL = loader.getSourceUrl();
        try (InputStream in = loader.open(this)) {
            byte[] buffer = new byte[8192];
            long size = 0;
            for (int n; (n = in.read(buffer)) != -1; ) {
                size += n;
            }
            Log.i(JS_TAG, "Loaded bundle " + mSourceURL + " (" + size + " bytes)");
        } catch (Exception e) {
            Log.e(JS_TAG, "Could not load bundle " + mSourceURL + ": " + e);
        }
    }

    public void onHostResume(Activity activity) {
        mCurrentActivity = activity;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : mActivityEventListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void destroy() {
        for (NativeModule module : mNativeModules.values()) {
            module.invalidate();
        }
        mCurrentActivity = null;
    }
}
