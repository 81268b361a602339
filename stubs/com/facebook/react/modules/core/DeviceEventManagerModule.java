// Stand-in for React Native (see README): a plain Java replacement for the members this app calls.
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {

    /** The JS event emitter; ReactContext.getJSModule logs each emit under ReactContext.JS_TAG. */
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
