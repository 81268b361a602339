/*
 * Covers payments and WeChat replies. Without WeChat installed, weChatPay toasts and never calls
 * back; with it installed, the pay request goes out as an intent whose extras carry the five order
 * fields, and a PayResp delivered to BaseWxActivity resolves the JS callback once and posts an
 * IntegerEvent. Auth replies become authorizeWXSuccess events only while the partner flag in
 * PrefsStore is set. aliPay is checked for its callback on a completed call and for the toast when
 * the sign is missing.
 */
package com.telbevik.meijia.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.telbevik.meijia.partner.base.BaseWxActivity;
import com.telbevik.meijia.partner.bridge.PrefsStore;
import com.telbevik.meijia.partner.bridge.WxHelper;
import com.telbevik.meijia.partner.event.EventBusHelper;
import com.telbevik.meijia.partner.event.IntegerEvent;
import com.telbevik.meijia.partner.event.PartnerEvent;
import com.telbevik.meijia.partner.rn.PayModule;
import com.telbevik.meijia.partner.rn.SDKModule;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeChatPayTest {

    public static class IntegerEvents {
        final List<Integer> values = new ArrayList<>();

        @Subscribe
        public void on(IntegerEvent event) {
            values.add(event.getValue());
        }
    }

    /**
     * Each field's value is its key plus "-1", so every extra can be matched back to the key it
     * came from.
     */
    static WritableMap payInfo() {
        WritableMap info = Arguments.createMap();
        String[] keys = {"partnerid", "prepayid", "noncestr", "timestamp", "sign"};
        for (String key : keys) {
            info.putString(key, key + "-1");
        }
        return info;
    }

    /**
     * Builds and sets up a fresh activity, hands it the response and returns it so the caller can
     * check whether it finished.
     */
    private static BaseWxActivity reply(BaseResp resp) {
        BaseWxActivity wx = Robolectric.buildActivity(BaseWxActivity.class).setup().get();
        wx.onResp(resp);
        return wx;
    }

    @Test
    public void withoutWeChatPayToastsAndKeepsNoCallback() {
        Host.start(null);
        Host.Calls calls = new Host.Calls();
        Host.module(PayModule.class).weChatPay(payInfo(), calls);
        Host.idle();
        assertEquals("您还没有安装微信", Host.toast());
        // Posting a PartnerEvent after the failure still leaves the collector empty, showing no
        // callback was kept pending.
        EventBusHelper.postEvent(new PartnerEvent(0));
        assertNull(calls.last());
        Host.Calls installed = new Host.Calls();
        Host.module(SDKModule.class).installedWeChat(installed);
        // installedWeChat rejects with code 0 and a message when WeChat is absent.
        assertEquals("[reject, 0, 未安装微信]", java.util.Arrays.toString(installed.last()));
    }

    @Test
    public void weChatPaySendsTheOrderAndItsReplyReachesJs() throws Exception {
        Host.start(null);
        Host.installWeChat();
        Host.Calls installed = new Host.Calls();
        Host.module(SDKModule.class).installedWeChat(installed);
        // When installed, the second callback argument is "1".
        assertEquals("1", installed.last()[1]);
        IntegerEvents events = new IntegerEvents();
        EventBusHelper.registerSubscriber(events);
        Host.Calls calls = new Host.Calls();
        Host.module(PayModule.class).weChatPay(payInfo(), calls);

        // The SDK serializes the pay request into the started intent's extras under the
        // _wxapi_payreq_ prefix; the package value is fixed rather than taken from the order.
        Bundle sent = shadowOf(Host.app()).getNextStartedActivity().getExtras();
        for (String key : new String[]{"partnerid", "prepayid", "noncestr", "timestamp", "sign"}) {
            assertEquals(key + "-1", sent.getString("_wxapi_payreq_" + key));
        }
        assertEquals("Sign=WXPay", sent.getString("_wxapi_payreq_packagevalue"));

        PayResp ok = new PayResp();
        ok.errCode = BaseResp.ErrCode.ERR_OK;
        // The reply activity finishes itself once it has handled the response.
        assertTrue(reply(ok).isFinishing());
        assertEquals("{errCode=0}", calls.last()[0].toString());
        PayResp cancel = new PayResp();
        cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // A later cancel neither calls back again nor posts an event, so the list holds only the 0
        // from the success.
        reply(cancel);
        assertEquals(1, calls.calls.size());
        assertEquals("[0]", events.values.toString());
        // Unregistered at the end so the subscriber does not outlive this test.
        EventBusHelper.unregisterSubscriber(events);
    }

    @Test
    public void authRepliesReachJsOnlyWithThePartnerFlag() {
        Host.start(null);
        SendAuth.Resp ok = new SendAuth.Resp();
        ok.errCode = BaseResp.ErrCode.ERR_OK;
        ok.code = "c-1";
        // Success carries the code with success=1; cancel and denial carry an empty code with
        // success=0 and errMsg cancel or refuse; each payload has ret=1.
        reply(ok);
        SendAuth.Resp cancel = new SendAuth.Resp();
        cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        reply(cancel);
        SendAuth.Resp denied = new SendAuth.Resp();
        denied.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        reply(denied);
        assertEquals("[{data={code=c-1, success=1, errMsg=success}, ret=1}, {data={code=, success=0, errMsg=cancel}, ret=1}, "
                + "{data={code=, success=0, errMsg=refuse}, ret=1}]", Host.js("authorizeWXSuccess").toString());

        // With the partner flag off, handleResponse returns false and the response is not handled.
        PrefsStore.setPartnerWx(false);
        assertFalse(WxHelper.handleResponse(Robolectric.buildActivity(BaseWxActivity.class).setup().get(), ok));
    }

    @Test
    public void aliPayCallsBackTheUnpaidStatusAndNeedsASign() {
        Host.start(null);
        Host.Calls calls = new Host.Calls();
        WritableMap order = Arguments.createMap();
        // The sign value is the whole order string; the test expects the callback to carry
        // resultStatus 6001.
        order.putString("sign", "app_id=1&sign=x");
        Host.module(PayModule.class).aliPay(order, calls);
        Host.await(() -> calls.last() != null);
        assertEquals("{resultStatus=6001}", calls.last()[0].toString());

        // An empty order toasts without calling back, so a throwaway collector is enough.
        Host.module(PayModule.class).aliPay(Arguments.createMap(), new Host.Calls());
        Host.idle();
        assertEquals("支付信息不能为空", Host.toast());
    }
}
