// Stand-in for React Native (see README): a plain Java replacement for the members this app calls.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.facebook.react.bridge.JSBundleLoader;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import java.util.List;

/** Creates the React context: every package's native modules, the current activity and the loaded bundle. */
public class ReactInstanceManager {
    static final String TAG = "ReactNative";
    private final Context mApplicationContext;
    private final List<ReactPackage> mPackages;
    private JSBundleLoader mBundleLoader;
    private volatile ReactApplicationContext mCurrentReactContext;
    private Activity mCurrentActivity;

    ReactInstanceManager(Context applicationContext, List<ReactPackage> packages, JSBundleLoader bundleLoader) {
        mApplicationContext = applicationContext;
        mPackages = packages;
        mBundleLoader = bundleLoader;
    }

    public ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    /** Creates the first context; a later call keeps the one there is. */
    public void createReactContextInBackground() {
        if (mCurrentReactContext == null) {
            recreateReactContextInBackground();
        }
    }

    /** Builds a fresh context and loads the bundle that mBundleLoader names. */
    public void recreateReactContextInBackground() {
        // This stub builds the context synchronously on the calling thread, unlike React Native,
        // which creates it on a background thread and attaches it afterwards.
        ReactApplicationContext context = new ReactApplicationContext(mApplicationContext);
        StringBuilder names = new StringBuilder();
        for (ReactPackage reactPackage : mPackages) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                context.registerNativeModule(module);
                names.append(' ').append(module.getName());
            }
        }
        Log.i(TAG, "Registered native modules:" + names);
        context.loadBundle(mBundleLoader);
        context.onHostResume(mCurrentActivity);
        ReactContext old = mCurrentReactContext;
        mCurrentReactContext = context;
        if (old != null) {
            old.destroy();
        }
    }

    public void onHostResume(Activity activity) {
        mCurrentActivity = activity;
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onHostResume(activity);
        }
    }

    /**
     * When the current activity is destroyed, this stub only clears the context's activity through
     * onHostResume(null), whereas React Native moves the context's lifecycle to destroyed.
     */
    public void onHostDestroy(Activity activity) {
        if (activity == mCurrentActivity) {
            mCurrentActivity = null;
            if (mCurrentReactContext != null) {
                mCurrentReactContext.onHostResume(null);
            }
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
