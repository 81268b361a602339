/*
 * Exposes small host-integration calls to JavaScript: posting a BackToHostEvent on the event bus,
 * reading the host ticket from PartnerFacade constants, checking whether WeChat is installed, and
 * returning an address from AddressUtil.
 */
package com.telbevik.meijia.partner.rn;

import android.content.Context;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;
import com.telbevik.meijia.partner.base.BaseReactModule;
import com.telbevik.meijia.partner.bridge.AddressUtil;
import com.telbevik.meijia.partner.bridge.WxHelper;
import com.telbevik.meijia.partner.event.BackToHostEvent;
import com.telbevik.meijia.partner.event.EventBusHelper;
import com.telbevik.meijia.partner.openapi.PartnerFacade;

@ReactModule(name = "SDKModule")
public class SDKModule extends BaseReactModule {


    static final String NAME = "SDKModule";
    private Context context;


    public SDKModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.context = reactContext;

    }

    @Override
    public String getName() {
        return NAME;
    }

    @ReactMethod
    public void backToHost() {
        EventBusHelper.postEvent(new BackToHostEvent());
    }

    @ReactMethod
    public void getHostTickets(Callback callback) {
        // Reads the "ticket" entry and casts it to String, so a non-string value there throws
        // ClassCastException.
        String ticket = (String) PartnerFacade.getConstants().get("ticket");
        callback.invoke(ticket);
    }

    @ReactMethod
    public void installedWeChat(Promise promise) {
        // Resolves with "1" when WeChat is installed; otherwise rejects with code "0", so
        // JavaScript sees a missing app as a rejected promise.
        if (WxHelper.isWxInstalled(context)) {
            promise.resolve("1");
        } else {
            promise.reject("0", "未安装微信");
        }
    }

    @ReactMethod
    public void getOpenAddr(Callback callback) {
        // A null callback is skipped rather than invoked.
        if (callback != null) {
            callback.invoke(AddressUtil.getAddress());
        }

    }
}
