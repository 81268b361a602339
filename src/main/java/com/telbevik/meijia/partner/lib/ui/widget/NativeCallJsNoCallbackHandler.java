/*
 * Native handler that logs the page's parameter and calls the page function jsWithoutCallback with
 * a fixed message, passing no callback, so no result is awaited.
 */
package com.telbevik.meijia.partner.lib.ui.widget;

import com.telbevik.meijia.partner.logging.Logger;

class NativeCallJsNoCallbackHandler implements WebViewWidget.NativeHandler {
    final WebViewWidget widget;

    NativeCallJsNoCallbackHandler(WebViewWidget widget) {
        this.widget = widget;
    }

    @Override
    public void handle(String param, WebViewWidget.JsReplyCallback callback) {
        Logger.log(param);
        widget.callJs("jsWithoutCallback", "native call js method without callback", null);
    }
}
