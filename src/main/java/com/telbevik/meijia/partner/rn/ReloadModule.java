/*
 * Lets JavaScript ask the host activity to reload the app; nothing happens when no activity is
 * attached or when the activity is not a BaseActivity.
 */
package com.telbevik.meijia.partner.rn;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;
import com.telbevik.meijia.partner.base.BaseActivity;
import com.telbevik.meijia.partner.base.BaseReactModule;

@ReactModule(name = "ReloadModule")
public class ReloadModule extends BaseReactModule {
    public ReloadModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }
    static final String NAME = "ReloadModule";

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * The instanceof check limits the call to activities that provide reloadApp.
     */
    @ReactMethod
    public void reloadApp() {
        if (getActivity() == null) {
            return;
        }
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).reloadApp();

        }
    }

}
