/*
 * Static entry point that forwards every call to the PartnerDelegateImpl singleton, so all callers
 * share one application, React host and constants map. hasAppSource reads the merged constants,
 * and handleWxResponse passes a WeChat SDK response straight to WxHelper.
 */
package com.telbevik.meijia.partner.openapi;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.facebook.react.ReactNativeHost;
import com.telbevik.meijia.partner.bridge.WxHelper;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.util.Map;

public class PartnerFacade {

    public static PartnerDelegate getDelegate() {
        return PartnerDelegateImpl.getInstance();
    }

    public static void setApplication(Application application) {
        getDelegate().setApplication(application);
    }

    public static void initSdk(Application application) {
        getDelegate().initSdk(application);
    }

    public static Map<String, Object> getConstants() {
        return getDelegate().getConstants();
    }

    public static String getWxAppId() {
        return getDelegate().getWxAppId();
    }

    public static boolean hasAppSource() {
        // getConstants merges the application's values first, so the answer follows the
        // application's appSource; it is true only for a non-empty String.
        String appSource = (String) getDelegate().getConstants().get("appSource");
        return !TextUtils.isEmpty(appSource);
    }

    public static void addConstants(Map<String, Object> constants) {
        getDelegate().addConstants(constants);
    }

    public static ReactNativeHost getReactNativeHost() {
        return getDelegate().getReactHost();
    }

    public static boolean handleWxResponse(Activity activity, BaseResp resp) {
        // Returns whatever WxHelper reports for this activity and response.
        return WxHelper.handleResponse(activity, resp);
    }

}
