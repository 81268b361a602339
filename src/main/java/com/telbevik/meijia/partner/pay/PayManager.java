/*
 * Starts WeChat and Alipay payments from React Native maps through a lazily created singleton.
 * Each method checks its map, shows a toast and returns false when key data is missing, and sets
 * the source type to "partner". WeChat then goes to WxHelper.sendWxPay. Alipay runs the SDK's
 * PayTask on an RxJava io thread and posts the result status back on the main thread.
 */
package com.telbevik.meijia.partner.pay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.telbevik.meijia.partner.bridge.PrefsStore;
import com.telbevik.meijia.partner.bridge.WxHelper;
import com.telbevik.meijia.partner.event.EventBusHelper;
import com.telbevik.meijia.partner.pay.alipay.PayResult;
import com.telbevik.meijia.partner.widget.ToastManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;

public class PayManager {

    private static volatile PayManager instance;

    private PayManager() {
    }

    public static PayManager getInstance() {
        // Double-checked locking: volatile makes the fully built instance visible to other
        // threads, and the second check stops two threads each creating one.
        if (instance == null) {
            synchronized (PayManager.class) {
                if (instance == null) {
                    instance = new PayManager();
                }
            }
        }
        return instance;
    }


    /**
     * 微信支付
     */
    public boolean payWeChat(Context activity, ReadableMap wxPayInfo) {
        if (wxPayInfo == null) {
            showError(activity);
            return false;
        }
        String partnerId = getStringOrEmpty(wxPayInfo, "partnerid");
        // Only partnerid is checked for emptiness; the other fields default to "" when absent.
        if (TextUtils.isEmpty(partnerId)) {
            showError(activity);
            return false;
        }
        String prepayId = getStringOrEmpty(wxPayInfo, "prepayid");
        String nonceStr = getStringOrEmpty(wxPayInfo, "noncestr");
        String timeStamp = getStringOrEmpty(wxPayInfo, "timestamp");
        String sign = getStringOrEmpty(wxPayInfo, "sign");
        PrefsStore.setSourceType("partner");
        return WxHelper.sendWxPay(activity, partnerId, prepayId, nonceStr, timeStamp,sign);
    }

    /**
     * 支付宝支付
     */
    public boolean payAlipay(Activity activity, ReadableMap aliPayInfo) {
        if (aliPayInfo == null) {
            showError(activity);
            return false;
        }
        String sign = getStringOrEmpty(aliPayInfo, "sign");
        if (TextUtils.isEmpty(sign)) {
            showError(activity);
            return false;
        }
        PrefsStore.setSourceType("partner");
        // payV2 blocks, so it runs on Schedulers.io(). The method returns true before the payment
        // finishes.
        Observable.just(sign)
                .map(s -> {
                    PayTask alipay = new PayTask(activity);
                    return alipay.payV2(s, true);
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aliMap -> {
                    PayResult payResult = new PayResult(aliMap);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();

                    // Both branches post the status, so every result, "9000" or not, reaches
                    // postPartnerEvent.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        EventBusHelper.postPartnerEvent(resultStatus);
                    } else {
                       EventBusHelper.postPartnerEvent(resultStatus);
                    }

                });
        return true;
    }

    private void showError( Context activity) {
        ToastManager.getInstance().showToast(activity, "支付信息不能为空");
    }

    private String getStringOrEmpty(ReadableMap readableMap, String key) {
        // A key holding a non-string value, such as a numeric timestamp, yields "".
        if (readableMap.hasKey(key) && readableMap.getType(key) == ReadableType.String) {
            return readableMap.getString(key);
        } else {
            return "";
        }
    }
}
