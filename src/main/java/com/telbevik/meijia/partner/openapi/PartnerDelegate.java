/*
 * Contract for the single object behind PartnerFacade. It keeps the application, starts the SDK,
 * owns the React host and accumulates constants.
 */
package com.telbevik.meijia.partner.openapi;

import android.app.Application;

import com.facebook.react.ReactNativeHost;

import java.util.Map;

public interface PartnerDelegate {

    void setApplication(Application application);
    void initSdk(Application application);
    Map<String, Object> getConstants();
    ReactNativeHost getReactHost();
    void addConstants(Map<String, Object> constants);
    String getWxAppId();

}
