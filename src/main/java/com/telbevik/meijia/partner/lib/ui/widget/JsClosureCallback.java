/*
 * Reply passed to native handlers: reply runs IEntryJs.callEntryJsClosure with the original
 * request's method name and call time, so the page can match the result to its call.
 */
package com.telbevik.meijia.partner.lib.ui.widget;

class JsClosureCallback implements WebViewWidget.JsReplyCallback {
    final WebViewWidget.BridgeViewClient client;
    final String methodName;
    final String callTime;

    JsClosureCallback(WebViewWidget.BridgeViewClient client, String methodName, String callTime) {
        this.client = client;
        this.methodName = methodName;
        this.callTime = callTime;
    }

    @Override
    public void reply(String result) {
        client.webWidget.executeJs("IEntryJs.callEntryJsClosure", methodName, callTime, result);
    }
}
