// Stand-in for React Native (see README): a plain Java replacement for the members this app calls.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.JSBundleLoader;

import java.util.List;

public abstract class ReactNativeHost {
    private final Application mApplication;
    private ReactInstanceManager mReactInstanceManager;

    protected ReactNativeHost(Application application) {
        mApplication = application;
    }

    /** Built once, from the packages and the bundle file, else the bundle asset. */
    public ReactInstanceManager getReactInstanceManager() {
        if (mReactInstanceManager == null) {
            String file = getJSBundleFile();
            // getUseDeveloperSupport is never read, unlike React Native, which then loads from the
            // dev server.
            JSBundleLoader loader = file != null
                    ? JSBundleLoader.createFileLoader(file)
                    : JSBundleLoader.createAssetLoader(mApplication, "assets://" + getBundleAssetName(), true);
            mReactInstanceManager = new ReactInstanceManager(mApplication, getPackages(), loader);
        }
        return mReactInstanceManager;
    }

    protected abstract List<ReactPackage> getPackages();

    protected String getJSMainModuleName() {
        return "index.android";
    }

    protected String getJSBundleFile() {
        return null;
    }

    protected String getBundleAssetName() {
        return "index.android.bundle";
    }

    public abstract boolean getUseDeveloperSupport();
}
