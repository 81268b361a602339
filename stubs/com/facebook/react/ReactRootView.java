// Stand-in for React Native (see README): a plain Java replacement for the members this app calls.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {

    public ReactRootView(Context context) {
        super(context);
    }

    /** Starts the named app on the manager's context, creating it first if there is none. */
    public void startReactApplication(ReactInstanceManager manager, String moduleName, Bundle initialProperties) {
        manager.createReactContextInBackground();
        // Only logs; React Native would attach and run the app here.
        Log.i(ReactInstanceManager.TAG, "Running \"" + moduleName + "\" with bundle "
                + manager.getCurrentReactContext().getSourceURL() + " and props " + initialProperties);
    }
}
