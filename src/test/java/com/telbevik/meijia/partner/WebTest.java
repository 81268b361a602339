/*
 * Exercises the in-app web view: MCWebModule.openKC starts WebViewActivity, whose content root is
 * a WebViewFrame wrapping the WebView whose loads Robolectric's shadow records. Tests cover how
 * load merges params into the URL, the ientry: bridge between page script and native callbacks,
 * tel and alipays link handling, the mall JavaScript interface's recharge path to WeChat pay, and
 * the file chooser's gallery result.
 */
package com.telbevik.meijia.partner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.telbevik.meijia.partner.rn.MCWebModule;
import com.telbevik.meijia.partner.ui.activity.WebViewActivity;
import com.telbevik.meijia.partner.widget.WebViewFrame;
import com.telbevik.meijia.partner.wxapi.WxPayManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebTest {
    private WebViewActivity activity;
    private WebViewFrame frame;
    private WebView page;

    /**
     * Feeds the intent started by openKC into a real activity, then takes the frame as the first
     * child of the content view and the WebView from the frame.
     */
    private void open(String url) {
        Host.start(null);
        Host.module(MCWebModule.class).openKC(url);
        activity = Robolectric.buildActivity(WebViewActivity.class, shadowOf(Host.app()).getNextStartedActivity()).setup().get();
        frame = (WebViewFrame) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        page = (WebView) frame.webView.getView();
    }

    /**
     * Loads can be posted rather than run at once, so pending work is drained before reading the
     * last loaded URL.
     */
    private String loaded() {
        Host.idle();
        return shadowOf(page).getLastLoadedUrl();
    }

    /**
     * True means the client consumed the URL instead of letting the WebView navigate.
     */
    private boolean navigate(String url) {
        return shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
    }

    @Test
    public void openKcShowsTheUrlAndLoadPlacesParamsByTheRules() {
        open("https://a.example/p#/x");
        assertEquals("https://a.example/p#/x", loaded());

        // Each row is url, key, value, expected. The param goes before the fragment; an existing
        // a=0 is removed, leaving "?&b=2", and "1 2" is encoded as 1%202; xa is not taken for a;
        // an empty key or an empty value leaves the URL unchanged.
        String[][] cases = {
                {"https://a.example/p#/x", "a", "1", "https://a.example/p?a=1#/x"},
                {"https://a.example/p?a=0&b=2", "a", "1 2", "https://a.example/p?&b=2&a=1%202"},
                {"https://a.example/p?xa=0", "a", "1", "https://a.example/p?xa=0&a=1"},
                {"https://a.example/p?", "", "x", "https://a.example/p?"},
                {"https://a.example/p", "e", "", "https://a.example/p"}};
        for (String[] c : cases) {
            // A fresh frame per case keeps params from one case out of the next.
            WebViewFrame fresh = new WebViewFrame(activity);
            fresh.setUrl(c[0]);
            fresh.setParams(Collections.singletonMap(c[1], c[2]));
            fresh.load();
            assertEquals(c[3], shadowOf((WebView) fresh.webView.getView()).getLastLoadedUrl());
        }
    }

    @Test
    public void bridgeMessagesReachHandlersAndRepliesAreEscaped() {
        open("https://a.example/p");
        // Finishing the page injects the bridge script that defines window.IEntryJs.
        shadowOf(page).getWebViewClient().onPageStarted(page, "https://a.example/p", null);
        shadowOf(page).getWebViewClient().onPageFinished(page, "https://a.example/p");
        assertTrue(loaded().startsWith("javascript:(function () {") && loaded().contains("window.IEntryJs = {"));
        // The reply for jsCallNativeWithClosure echoes the call time with its quote escaped, 5'x
        // becoming 5\'x.
        assertTrue(navigate("ientry:callEntryNative/{\"methodName\":\"jsCallNativeWithClosure\",\"callTime\":\"5'x\",\"params\":\"p\"}"));
        assertEquals("javascript:IEntryJs.callEntryJsClosure('jsCallNativeWithClosure','5\\'x','native call js closure')", loaded());

        List<String> results = new ArrayList<>();
        // callJs escapes the quote in its argument and keys the pending callback by the call time,
        // which sits between the first and last commas of the generated call.
        frame.callJs("fn", "a\"b", results::add);
        String call = loaded();
        assertTrue(call.startsWith("javascript:IEntryJs.callEntryJs('fn',") && call.endsWith(",'a\\\"b')"));
        String time = call.substring(call.indexOf(',') + 1, call.lastIndexOf(','));
        // The reply echoes that time; its percent-encoded params r%2B1 reach the callback decoded
        // as r+1.
        String reply = "ientry:callEntryNativeCallback/{\"methodName\":\"fn\",\"callTime\":\"" + time + "\",\"params\":\"r%2B1\"}";
        navigate(reply);
        // The identical second reply is ignored, so the callback runs only once.
        navigate(reply);
        assertEquals(Collections.singletonList("r+1"), results);
    }

    @Test
    public void telDialsAndAlipayWithoutAppToasts() {
        open("https://a.example/p");
        assertTrue(navigate("tel:10086"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(Host.app()).getNextStartedActivity().getAction());
        // From here startActivity fails when no activity resolves the intent, so the alipays link
        // falls back to a toast.
        shadowOf(Host.app()).checkActivities(true);
        assertTrue(navigate("alipays://platformapi/startapp?appId=1"));
        assertEquals("您还没有安装支付宝哦", Host.toast());
    }

    private void recharge(String json) throws Exception {
        // The frame registers a JavaScript interface named mall; its class is not visible to the
        // test, so newRecharge is found and called by reflection.
        Object mall = shadowOf(page).getJavascriptInterface("mall");
        Method newRecharge = mall.getClass().getMethod("newRecharge", int.class, String.class, String.class);
        newRecharge.setAccessible(true);
        newRecharge.invoke(mall, 1, json, "https://a.example/back");
        Host.idle();
    }

    @Test
    public void newRechargeIsBlockedByTheAlertChecksJsonAndPaysWithWeChat() throws Exception {
        // Clears the static instance held by WxPayManager before the page opens.
        Host.setStatic(WxPayManager.class, "instance", null);
        open("https://a.example/mall");
        Host.installWeChat();
        // A non-empty alert text blocks recharges: the dialog shows that text and no pay intent is
        // started.
        Host.module(MCWebModule.class).WXPayAlert("充值暂停");
        recharge("{}");
        assertEquals("充值暂停", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());

        // An empty text lifts the block, after which malformed JSON toasts.
        Host.module(MCWebModule.class).WXPayAlert("");
        recharge("not json");
        assertEquals("json格式返回错误", Host.toast());

        // With ret 1 and order data, the pay intent carries the order's fields.
        recharge("{\"ret\":1,\"data\":{\"partnerid\":\"p1\",\"prepayid\":\"pp1\",\"noncestr\":\"n\",\"timestamp\":\"1\",\"sign\":\"s\"}}");
        Intent pay = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals("pp1", pay.getStringExtra("_wxapi_payreq_prepayid"));
        assertEquals("p1", pay.getStringExtra("_wxapi_payreq_partnerid"));
    }

    @Test
    public void fileChooserDeliversThePickedImageOrNull() {
        open("https://a.example/p");
        List<Uri[]> picked = new ArrayList<>();
        ValueCallback<Uri[]> callback = picked::add;
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
        WebChromeClient chrome = shadowOf(page).getWebChromeClient();
        assertTrue(chrome.onShowFileChooser(page, callback, params));
        // Choosing the first item opens the gallery with ACTION_GET_CONTENT for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        Uri image = Uri.parse("content://media/1");
        // An OK result's data URI is passed to the page's callback as a one-element array.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(image));
        assertArrayEquals(new Uri[]{image}, picked.get(0));

        chrome.onShowFileChooser(page, callback, params);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling the chooser passes null, so the page's pending file request still completes.
        chooser.cancel();
        Host.idle();
        assertNull(picked.get(1));
    }
}
