/*
 * Host application that wires the partner layer into the Android lifecycle. It hands itself to
 * PartnerFacade before onCreate, starts the SDK in onCreate, and answers React Native host and
 * constant requests through the facade. Its getConstants map is the base that the delegate merges
 * into the shared constants.
 */
package com.telbevik.meijia.partner.openapi;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.facebook.react.ReactNativeHost;

import java.util.HashMap;
import java.util.Map;

public class PartnerApplication extends MultiDexApplication implements PartnerReactApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so the delegate's React host already exists when anything calls
        // getReactNativeHost.
        PartnerFacade.setApplication(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PartnerFacade.initSdk(this);
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return PartnerFacade.getReactNativeHost();
    }

    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap<>();
        constants.put("buildEnv", "release");
        constants.put("appSource", "");
        constants.put("wxAppId", "");
        constants.put("ticket", "");
        return constants;
    }

}
