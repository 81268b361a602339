// Stand-in for React Native (see README): a plain Java replacement for the members this app calls.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

public class ReactActivityDelegate {
    private final Activity mActivity;
    private final String mMainComponentName;

    public ReactActivityDelegate(ReactActivity activity, String mainComponentName) {
        mActivity = activity;
        mMainComponentName = mainComponentName;
    }

    protected ReactRootView createRootView() {
        return new ReactRootView(mActivity);
    }

    public ReactInstanceManager getReactInstanceManager() {
        return ((ReactApplication) mActivity.getApplication()).getReactNativeHost().getReactInstanceManager();
    }

    void onCreate(Bundle savedInstanceState) {
        if (mMainComponentName != null) {
            ReactRootView rootView = createRootView();
            // Initial props are always null here, whereas React Native passes getLaunchOptions(),
            // which subclasses may override.
            rootView.startReactApplication(getReactInstanceManager(), mMainComponentName, null);
            mActivity.setContentView(rootView);
        }
    }
}
