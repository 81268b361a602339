/*
 * Wraps the WeChat Open SDK for payment and login. sendWxPay builds and sends a PayReq.
 * handleResponse turns a pay reply into event-bus posts and a login reply into a React Native
 * "authorizeWXSuccess" event, then finishes the given activity. It acts only while the flag stored
 * through setLogEnabled, read via PrefsStore.isPartnerWx, is on.
 */
package com.telbevik.meijia.partner.bridge;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.telbevik.meijia.partner.event.EventBusHelper;
import com.telbevik.meijia.partner.event.IntegerEvent;
import com.telbevik.meijia.partner.openapi.PartnerFacade;
import com.telbevik.meijia.partner.widget.ToastManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxHelper {

    public static void setLogEnabled(boolean enabled) {
        PrefsStore.setPartnerWx(enabled);
    }

    public static boolean handleResponse(Activity activity,BaseResp resp) {
        // When the flag is off, the method returns false and leaves the activity open.
        if (!PrefsStore.isPartnerWx()) return false;
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            int code = resp.errCode;

            switch (code) {
                // Only ERR_OK also posts an IntegerEvent.
                case BaseResp.ErrCode.ERR_OK:
                    //支付成功
                    EventBusHelper.postEvent(new IntegerEvent(code));
                    break;
            }
            // Every pay code, success or failure, is posted through postPartnerEvent.
            EventBusHelper.postPartnerEvent(code);
        } else {
            // 处理授权登录
            int code = resp.errCode;
            switch (code) {
                case BaseResp.ErrCode.ERR_OK:{
                    // A success is reported only for a SendAuth.Resp. Codes other than these three
                    // send nothing to JavaScript.
                    if(resp instanceof SendAuth.Resp){
                        String authCode = ((SendAuth.Resp) resp).code;
                        sendAuthResult(1, authCode, "success");
                    }
                    break;
                }
                case BaseResp.ErrCode.ERR_USER_CANCEL:{
                    sendAuthResult(0, "", "cancel");
                    break;
                }
                case BaseResp.ErrCode.ERR_AUTH_DENIED: {
                    sendAuthResult(0, "", "refuse");
                    break;
                }
            }
        }
        // 关闭微信回调
        activity.finish();

        return true;
    }

    public static boolean sendWxPay(Context activity,String partnerId,String prepayId,String nonceStr,String timeStamp,String sign) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, PartnerFacade.getWxAppId());

        // With the app missing, the method shows a toast and returns false without sending
        // anything.
        if (!api.isWXAppInstalled()) {
            ToastManager.getInstance().showToast(activity,
                    "您还没有安装微信"
            );
            return false;
        }
        PayReq req = new PayReq();
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.sign = sign;
        // appId comes from PartnerFacade, not the caller, and packageValue is fixed.
        req.appId = PartnerFacade.getWxAppId();
        req.packageValue = "Sign=WXPay";

        try {
            // true means only that sendReq did not throw; its own boolean result is ignored and
            // the payment outcome is unknown here.
            api.sendReq(req);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Emits {ret: 1, data: {code, success, errMsg}}, where ret is 1 even for cancel or refuse. The
     * event is dropped when no React context exists.
     */
    private static void sendAuthResult(int success, String code, String msg) {
        WritableMap event = new WritableNativeMap();
        WritableMap mp = new WritableNativeMap();
        mp.putString("code", code);
        mp.putInt("success", success);
        mp.putString("errMsg", msg);
        event.putMap("data", mp);
        event.putInt("ret", 1);
        ReactContext reactContext= PartnerFacade.getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        if(reactContext!=null){
            emitEvent(reactContext,"authorizeWXSuccess",event);
        }
    }

    private static void emitEvent(ReactContext reactContext, String eventName, WritableMap writableMap) {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, writableMap);

    }

    public static boolean isWxInstalled(Context activity) {
        // A new IWXAPI is created on every call.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, PartnerFacade.getWxAppId());
        return api.isWXAppInstalled();
    }
}
