/*
 * Native handler registered as nativeLog: it writes the parameter sent by the page to the log and
 * sends no reply.
 */
package com.telbevik.meijia.partner.lib.ui.widget;

import com.telbevik.meijia.partner.logging.Logger;

import org.json.JSONException;

class NativeLogHandler implements WebViewWidget.NativeHandler {
    final WebViewWidget widget;

    NativeLogHandler(WebViewWidget widget) {
        this.widget = widget;
    }

    @Override
    public void handle(String param, WebViewWidget.JsReplyCallback callback) throws JSONException {
        Logger.log(param);
    }
}
