/*
 * Lazily created singleton that stores the host application, builds its React host and keeps one
 * mutable constants map shared by all callers. setApplication must run before getConstants or
 * getWxAppId, because both read the application's constants through the stored app.
 */
package com.telbevik.meijia.partner.openapi;

import android.app.Application;
import android.text.TextUtils;

import com.facebook.react.ReactNativeHost;
import com.telbevik.meijia.partner.bridge.AppInitializer;

import java.util.HashMap;
import java.util.Map;

class PartnerDelegateImpl implements PartnerDelegate {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile PartnerDelegateImpl instance;
    private PartnerReactApplication app;
    private Map<String, Object> constants = new HashMap<>();
    private ReactNativeHost reactHost;

    private PartnerDelegateImpl() {
    }

    static PartnerDelegate getInstance() {
        if (instance == null) {
            synchronized (PartnerDelegateImpl.class) {
                if (instance == null) {
                    instance = new PartnerDelegateImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public void setApplication(Application application) {
        // The cast requires the application to implement PartnerReactApplication; any other
        // Application fails here with ClassCastException.
        app = (PartnerReactApplication) application;
        reactHost = new PartnerReactHost(this, application, application);
    }

    @Override
    public void initSdk(Application application) {
        AppInitializer.initialize(application);
    }

    // The application's constants overwrite any values added earlier
    @Override
    public Map<String, Object> getConstants() {
        constants.putAll(app.getConstants());
        // The returned map is this object's own field, so callers that write into it change the
        // shared constants.
        return constants;
    }

    @Override
    public ReactNativeHost getReactHost() {
        return reactHost;
    }

    @Override
    public void addConstants(Map<String, Object> constants) {
        this.constants.putAll(constants);
    }

    @Override
    public String getWxAppId() {
        String wxAppId = (String) getConstants().get("wxAppId");
        // A missing or empty wxAppId gives the fixed default id instead.
        return TextUtils.isEmpty(wxAppId) ? "YOUR_WECHAT_APP_ID" : wxAppId;
    }

}
