/*
 * Swaps the default React root view for the gesture handler library's root view, so React screens
 * in the main activity get gesture support; the main activity is kept only to serve as that view's
 * context.
 */
package com.telbevik.meijia.partner;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

class GestureReactDelegate extends ReactActivityDelegate {

    final MainActivity activity;

    GestureReactDelegate(MainActivity activity, ReactActivity reactActivity, String mainComponentName) {
        super(reactActivity, mainComponentName);
        this.activity = activity;
    }

    @Override
    protected ReactRootView createRootView() {
        return new RNGestureHandlerEnabledRootView(activity);
    }
}
