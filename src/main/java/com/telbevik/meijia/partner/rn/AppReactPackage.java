/*
 * React Native calls createNativeModules with its application context, and every module in the
 * list is built new with that same context.
 */
package com.telbevik.meijia.partner.rn;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Arrays;
import java.util.List;

/**
 * Hands every native module of the app to React Native.
 */
public class AppReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Arrays.asList gives a fixed-size list; registering another module means adding its
        // constructor call here with the same context.
        return Arrays.asList(
                new CompressModule(reactContext),
                new CustomGetEnv(reactContext),
                new GoBackModule(reactContext),
                new HotUpdateModule(reactContext),
                new MCWebModule(reactContext),
                new MiniEnvModule(reactContext),
                new MjtLoginModule(reactContext),
                new PayModule(reactContext),
                new ProxyModule(reactContext),
                new RNDialogModule(reactContext),
                new RNShareModule(reactContext),
                new ReloadModule(reactContext),
                new SDKModule(reactContext),
                new ScanQrCodeModule(reactContext));
    }
}
