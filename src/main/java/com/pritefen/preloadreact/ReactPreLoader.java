package com.pritefen.preloadreact;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactRootView;

/**
 * Starts a component's React view before its screen opens, so the React context is ready when
 * the screen shows it.
 */
public class ReactPreLoader {

    /**
     * The context is not read; the options are always empty.
     */
    public static Bundle getReactOptions(Context context) {
        return new Bundle();
    }

    public static void preLoad(Activity activity, String componentName, Bundle options) {
        // Built on the application context and never attached to a window. Starting it makes the
        // instance manager bring up its React context ahead of the screen.
        ReactRootView rootView = new ReactRootView(activity.getApplicationContext());
        rootView.startReactApplication(((ReactApplication) activity.getApplication()).getReactNativeHost().getReactInstanceManager(),
                componentName, options);
    }
}
