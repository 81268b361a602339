/*
 * Native module registered as MjtLoginModule that lets JavaScript call onLoginFail with an integer
 * reason; the shown method body takes no action.
 */
package com.telbevik.meijia.partner.rn;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;

@ReactModule(name = MjtLoginModule.NAME)
public class MjtLoginModule extends ReactContextBaseJavaModule {

    static final String NAME = "MjtLoginModule";

    public MjtLoginModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void onLoginFail(int failReason) {
    }

    @Override
    public String getName() {
        return NAME;
    }

}
