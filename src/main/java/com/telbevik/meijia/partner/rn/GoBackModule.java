/*
 * Native module whose goBack lets JavaScript finish the current activity; with no current activity
 * the call does nothing.
 */
package com.telbevik.meijia.partner.rn;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;
import com.telbevik.meijia.partner.base.BaseReactModule;

@ReactModule(name = GoBackModule.NAME)
public class GoBackModule extends BaseReactModule {

    /**
     * JavaScript reaches the module under this name.
     */
    static final String NAME = "GoBackModule";
    public GoBackModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void goBack(){
        if (getActivity() == null) {
            return;
        }
        getActivity().finish();
    }

    @Override
    public String getName() {
        return NAME;
    }
}
