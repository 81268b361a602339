/*
 * Keeps one WeChat pay helper bound to the application context; it checks that WeChat is installed
 * and recent enough, and it sends pay requests. The first getInstance call builds both the
 * instance and the WeChat API that the other methods use.
 */
package com.telbevik.meijia.partner.wxapi;

import android.content.Context;

import com.telbevik.meijia.partner.bridge.PrefsStore;
import com.telbevik.meijia.partner.openapi.PartnerFacade;
import com.telbevik.meijia.partner.widget.ToastManager;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WxPayManager {

    private volatile static WxPayManager instance;

    Context appContext;

    private static IWXAPI wxApi;

    private ExecutorService executor = Executors.newScheduledThreadPool(3);

    private WxPayManager(Context ctx) {
        appContext = ctx;
    }

    /**
     * Double-checked locking on the volatile field builds the instance once; the context argument
     * matters only on that first call.
     */
    public static WxPayManager getInstance(Context ctx) {
        if (instance == null) {
            synchronized (WxPayManager.class) {
                if (instance == null) {
                    instance = new WxPayManager(ctx.getApplicationContext());
                    instance.init();
                }
            }
        }
        return instance;
    }

    private void init() {
        wxApi = WXAPIFactory.createWXAPI(appContext, PartnerFacade.getWxAppId());
    }

    /**
     * Shows a toast and returns false when WeChat is missing or reports a support level below the
     * fixed threshold.
     */
    public boolean isWxAvailable() {
        if (!wxApi.isWXAppInstalled()) {
            ToastManager.getInstance().showToast(appContext, "您还没有安装微信哦");
            return false;
        }
        if (wxApi.getWXAppSupportAPI() < 620823552) {
            ToastManager.getInstance().showToast(appContext, "您的微信版本不支持该功能哦");
            return false;
        }

        return true;

    }

    /**
     * Overwrites the request's appId and packageValue and sets source type liutong before sending,
     * which stops EventBusHelper.postPartnerEvent from posting; false means only that sendReq
     * threw.
     */
    public boolean sendPayRequest(PayReq payReq) {
        payReq.appId = "YOUR_WECHAT_APP_ID";
        payReq.packageValue = "Sign=WXPay";
        PrefsStore.setSourceType("liutong");
        try {
            wxApi.sendReq(payReq);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
